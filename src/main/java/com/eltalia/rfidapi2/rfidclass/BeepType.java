package com.eltalia.rfidapi2.rfidclass;

/**
 * Has no explicit codes or Parcelable support, unlike the sibling enums.
 */
public enum BeepType {
    // 靜音
    Mute,

    // 手持裝置預設提示音
    Default,

    // 提示音1
    Ringtone1,

    // 提示音2
    Ringtone2,

    // 提示音3
    Ringtone3,

    // 提示音4
    Ringtone4
}
