package zenratra.com.gipoker.contract;

/**
 * Receives, on the main thread, the page fetched by HttpRequestHelper or the error that stopped it.
 */
public interface IHttpRequestHelper
{
	void webPageResult(int key, boolean Error, Exception pErr, String page);
}
