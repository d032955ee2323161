/*
 * Display aspect ratio modes that the surface sink applies when it sizes its view.
 */
package com.branenor.moudle;

public enum VKPlayerRatio {
	VKPlayer_4_3,// 4:3
	VKPlayer_16_9,// 16:9
	VKPlayer_ORIGINAL,// 原始比例
	VKPlayer_DEFAULT
}
