package cn.jalnezo.curriculum.Utils.AllLessons;

import java.util.List;

//新教务系统课程表 get-data 返回的 JSON
public class AllLessons {
    private List<LessonsBean> lessons;

    public List<LessonsBean> getLessons() {
        return lessons;
    }

    public static class LessonsBean {
        private CourseBean course;
        private int actualPeriods;
        private ScheduleTextBean scheduleText;
        private List<Integer> suggestScheduleWeeks;

        public CourseBean getCourse() {
            return course;
        }

        public int getActualPeriods() {
            return actualPeriods;
        }

        public ScheduleTextBean getScheduleText() {
            return scheduleText;
        }

        public List<Integer> getSuggestScheduleWeeks() {
            return suggestScheduleWeeks;
        }

        public static class CourseBean {
            private String nameZh;

            public String getNameZh() {
                return nameZh;
            }
        }

        public static class ScheduleTextBean {
            private DateTimePlaceTextBean dateTimePlaceText;

            public DateTimePlaceTextBean getDateTimePlaceText() {
                return dateTimePlaceText;
            }

            public static class DateTimePlaceTextBean {
                private String text;

                public String getText() {
                    return text;
                }
            }
        }
    }
}
