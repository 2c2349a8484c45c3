/*
 * Holder for one notification row (ID, company name, description, image URL and page URL), with a
 * getter and setter for each.
 */
package dorriZo;

public class NotificationItem {
String company_name , company_desc, urlImage , urlPage , id ;

	/**
	 * Takes the ID first, in the order fetchnotification passes the columns; the fields are
	 * package-private, so classes in dorriZo can read them directly.
	 */
	public NotificationItem(String id,String name , String comp_desc , String urlImage, String urlPage)
	{
		this.id = id;
		this.company_name = name;
		this.company_desc = comp_desc;
		this.urlImage = urlImage;
		this.urlPage = urlPage;
	}

	public String getCompany_desc() {
		return company_desc;
	}

	public String getCompany_name() {
		return company_name;
	}

	public String getId() {
		return id;
	}

	public String getUrlImage() {
		return urlImage;
	}

	public String getUrlPage() {
		return urlPage;
	}

	public void setCompany_desc(String company_desc) {
		this.company_desc = company_desc;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrlImage(String urlImage) {
		this.urlImage = urlImage;
	}

	public void setUrlPage(String urlPage) {
		this.urlPage = urlPage;
	}

	
	
}
