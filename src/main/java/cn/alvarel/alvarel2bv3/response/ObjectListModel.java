package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

/** One class, or one class group, an exercise is assigned to (-1 for an id it has not). */
public class ObjectListModel implements Serializable {

    private String exercise_id;
    private int class_id;
    private int class_group_id;
    private int grade_id;
    private String name;

    public ObjectListModel(String exerciseId, int classId, int classGroupId, int gradeId, String name) {
        this.exercise_id = exerciseId;
        this.class_id = classId;
        this.class_group_id = classGroupId;
        this.grade_id = gradeId;
        this.name = name;
    }

    public String getExercise_id() { return exercise_id; }
    public int getClass_id() { return class_id; }
    public int getClass_group_id() { return class_group_id; }
    public int getGrade_id() { return grade_id; }
    public String getName() { return name; }
}
