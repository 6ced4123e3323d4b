package zenratra.com.gipoker.util;

import java.util.Calendar;

public class DateUtil
{
	private Calendar data;

	/** La data e l'ora correnti. */
	public DateUtil()
	{
		this.data = Calendar.getInstance();
	}

	/** La data come intero yyyyMMdd. */
	public int GetDateISO()
	{
		return this.data.get(Calendar.YEAR) * 10000 + (this.data.get(Calendar.MONTH) + 1) * 100 + this.data.get(Calendar.DAY_OF_MONTH);
	}
}
