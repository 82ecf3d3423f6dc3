package cn.jalnezo.curriculum;

class SeatResponse {
    private boolean statue;
    private SeatData data;

    public boolean getStatue() {
        return statue;
    }

    public SeatData getData() {
        return data;
    }
}
