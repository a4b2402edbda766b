/*
 * Medal tally for one person: a total, per-tier counts for diamond, gold, silver and bronze, and a
 * date string per tier. The fields are public and unchecked, so total is neither derived from nor
 * kept in step with the four counts.
 */
package cn.selnorex.pedometer.model;

public  class Medal {
	
	public String personId;
	public int total;
	
	public int diamondSum;
	public int goldSum;
	public int silverSum;
	public int bronzeSum;
	
	public String diamondDate;
	public String goldDate;	
	public String silverDate;
	public String bronzeDate;	
	
	
	/**
	 * Ten positional arguments; both the counts and the date strings follow the tier order
	 * diamond, gold, silver, bronze.
	 */
	public Medal(String personId, int total, int diamondSum, int goldSum, int silverSum, int bronzeSum,
				 String diamondDate, String goldDate, String silverDate, String bronzeDate) {
		this.personId = personId;
		this.total = total;
		this.diamondSum = diamondSum;
		this.goldSum = goldSum;
		this.silverSum = silverSum;
		this.bronzeSum = bronzeSum;
		this.diamondDate = diamondDate;
		this.goldDate = goldDate;
		this.silverDate = silverDate;
		this.bronzeDate = bronzeDate;
	}

	public Medal() {
	}

	@Override
	public String toString() {
		return "Medal{" +
				"personId='" + personId + '\'' +
				", total='" + total + '\'' +
				", diamondSum='" + diamondSum + '\'' +
				", goldSum='" + goldSum + '\'' +
				", silverSum='" + silverSum + '\'' +
				", bronzeSum='" + bronzeSum + '\'' +
				", diamondDate='" + diamondDate + '\'' +
				", goldDate='" + goldDate + '\'' +
				", silverDate='" + silverDate + '\'' +
				", bronzeDate='" + bronzeDate + '\'' +
				'}';
	}
}
