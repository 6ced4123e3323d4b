package zenratra.com.gipoker.util;

import android.os.AsyncTask;

import zenratra.com.gipoker.contract.IHttpRequestHelper;

import java.net.URL;

/**
 * Fetches a URL off the main thread and hands the page, or the error, to webPageResult(key, ...)
 * on the main thread.
 */
public class HttpRequestHelper extends AsyncTask<String, Void, String>
{
	private IHttpRequestHelper chiamante;
	private int key;
	private Exception errore = null;

	public HttpRequestHelper(IHttpRequestHelper chiamante, int key)
	{
		this.chiamante = chiamante;
		this.key = key;
	}

	@Override
	protected String doInBackground(String... url)
	{
		try
		{
			return FileHelper.leggiStream(new URL(url[0]).openStream());
		}
		catch (Exception e)
		{
			this.errore = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String page)
	{
		this.chiamante.webPageResult(this.key, this.errore != null, this.errore, page);
	}
}
