/*
 * Mutable holder for one setting: a name, a phone number and an activated flag. It starts empty
 * from the no-argument constructor and is filled through setters; activated is false until set.
 */
package mx.net.torrotra.sd.items;

public class Setting {

    private String name;
    private String phone;
    private boolean activated;

    public Setting(){

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
