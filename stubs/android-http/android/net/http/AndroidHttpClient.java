/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which the SDK 35 framework no longer
 * holds. Only what ItemView calls: newInstance(userAgent), getParams(), execute(request) and
 * close(), handed on to httpclient's DefaultHttpClient with that user agent. Like the original it
 * does not follow redirects itself; ItemView follows Location on its own.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient mDelegate;

	private AndroidHttpClient(HttpParams params) {
		mDelegate = new DefaultHttpClient(params);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		// Android's own newInstance also sets connection and socket timeouts. None are set here,
		// so execute can wait on a stalled server without limit.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUserAgent(params, userAgent);
		HttpClientParams.setRedirecting(params, false);
		return new AndroidHttpClient(params);
	}

	public HttpParams getParams() {
		return mDelegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mDelegate.execute(request);
	}

	public void close() {
		mDelegate.getConnectionManager().shutdown();
	}
}
