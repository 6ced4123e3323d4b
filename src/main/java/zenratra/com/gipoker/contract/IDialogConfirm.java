package zenratra.com.gipoker.contract;

/**
 * Receives the key of a dialog whose OK was pressed.
 */
public interface IDialogConfirm
{
	void OnYes(String key);
}
