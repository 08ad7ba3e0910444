/*
 * The constructor assignments take effect because onCreate reads layoutId, title, type,
 * firstRadioId and flags only later; flags[0], "male", goes with rb_male being checked.
 */
package com.ls2022.oldphotos.activity.imagerecover;

import com.ls2022.oldphotos.R;

/**
 * 异性的自己（历史类型"5"），流程同 OldYoungPhotoActivity，只换布局、标题、类型和选项
 */
public class MaleFemalePhotoActivity extends OldYoungPhotoActivity {
    public MaleFemalePhotoActivity() {
        layoutId = R.layout.activity_male_female_photo;
        title = "异性的自己";
        type = "5";
        firstRadioId = R.id.rb_male;
        flags = new String[]{"male", "female"};
    }
}
