/*
 * Holds one call-history entry as six strings: country code, phone number, name, time, log id and
 * type. A country code is kept only if it contains a plus sign, otherwise it is stored as empty;
 * the main constructor, the copy constructor and setCountryCode all apply this, so the stored code
 * is either empty or contains a plus. toString lists every field on its own line.
 */
package mx.net.torrotra.sd.items;

public class CallLogItem {

    private String countryCode;
    private String phoneNumber;
    private String name;
    private String time;
    private String callLogId;
    private String type;


    public CallLogItem(String countryCode, String phoneNumber, String name, String time, String callLogId, String type) {
        // For example "+52" is kept while "52" is stored as empty; a null country code throws
        // here.
        if(countryCode.contains("+")){
            this.countryCode = countryCode;
        }else {
            this.countryCode = "";
        }
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.time = time;
        this.callLogId = callLogId;
        this.type = type;
    }

    /**
     * Copies field by field, re-applying the plus-sign rule to the source's country code.
     */
    public CallLogItem(CallLogItem item) {
        if(item.getCountryCode().contains("+")){
            this.countryCode = item.getCountryCode();
        }else{
            this.countryCode = "";
        }
        this.phoneNumber = item.getPhoneNumber();
        this.name = item.getName();
        this.time = item.getTime();
        this.callLogId = item.getCallLogId();
        this.type = item.getType();
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        // Same rule as the constructor: a code without a plus sign becomes empty.
        if(countryCode.contains("+")){
            this.countryCode = countryCode;
        }else {
            this.countryCode = "";
        }
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String toString() {
        // Starts with a newline and puts each field on its own labelled line.
        String data = "\n CountryCode: " + getCountryCode() +
                "\n PhoneNumber: " + getPhoneNumber() +
                "\n Name: " + getName() +
                "\n Time: " + getTime() +
                "\n CallLogId: " + getCallLogId() +
                "\n Type: " + getType();

        return  data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
