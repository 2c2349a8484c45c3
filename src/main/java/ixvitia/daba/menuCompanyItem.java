/*
 * Plain mutable holder for one menu entry's name, price, description, image name, company id and
 * company name. None of its setters validate their input.
 */
package ixvitia.daba;

public class menuCompanyItem {

    private String nameOfObj;
    private String price;
    private String description ;
    private String compID ;
    private String compName ;
    private String imageName ;

    /**
     * Sets every field except description, which stays null until setDescription is called.
     */
    public menuCompanyItem(String nameOfObj,String price,String imageName,String compID,String compName){
        this.nameOfObj = nameOfObj;
        this.price = price;
        this.imageName = imageName;
        this.compID = compID;
        this.compName = compName;


    }

    /**
     * Leaves every field null, for callers that fill the item through setters.
     */
    public menuCompanyItem() {

    }

    public String getCompID() {
        return compID;
    }

    public String getCompName() {
        return compName;
    }

    public String getDescription() {
        return description;
    }

    public String getImageName() {
        return imageName;
    }

    public String getNameOfObj() {
        return nameOfObj;
    }

    public String getPrice() {
        return price;
    }

    public void setCompID(String compID) {
        this.compID = compID;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setNameOfObj(String nameOfObj) {
        this.nameOfObj = nameOfObj;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
