/*
 * Plain mutable holder for one list row: the four strings that SelectUserAdapter shows and the
 * tests read back, plus the checkedBox and locked values that are set through setters. Each field
 * stays null, false or 0 until it is set; a null thumb shows no photo.
 */
package net.elsalin.whovisited.profile.getset;

/** One row of the visitors list. */
public class SelectUser {
    String thumb, name, phone, numb;
    boolean checkedBox;
    int locked;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public String getNumb() {
        return numb;
    }

    public void setNumb(String numb) {
        this.numb = numb;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }
}
