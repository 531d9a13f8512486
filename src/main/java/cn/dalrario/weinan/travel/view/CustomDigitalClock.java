/*
 * Holds no clock logic; its listener adds no methods, so implementers follow
 * TimeDownView.ClockListener.
 */
package cn.dalrario.weinan.travel.view;

/**
 * 倒计时时钟。只有监听接口被用到；它与 TimeDownView.ClockListener 是同一回调（timeEnd、remainFiveMinutes）。
 */
public class CustomDigitalClock {

	public interface ClockListener extends TimeDownView.ClockListener {
	}
}
