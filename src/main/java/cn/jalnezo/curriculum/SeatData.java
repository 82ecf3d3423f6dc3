package cn.jalnezo.curriculum;

import java.util.List;

class SeatData {
    private String time;
    private List<PlaceInfo> list;

    public String getTime() {
        return time;
    }

    public List<PlaceInfo> getList() {
        return list;
    }
}
