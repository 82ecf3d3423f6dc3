package cn.jalnezo.curriculum;

class PlaceInfo {
    private String place;
    private String used;
    private String spare;

    /**
     * All three fields start as empty strings rather than null, so getters return "" until a
     * setter runs.
     */
    PlaceInfo(){
        place = "";
        used = "";
        spare = "";
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public String getSpare() {
        return spare;
    }

    public void setSpare(String spare) {
        this.spare = spare;
    }


}
