/*
 * Draws the on-screen joystick using static state inherited from GameActivity. In the
 * non-stationary modes the radius is half the joystick rect's height while the control is active
 * and 0 when it is not. In the stationary mode the radius is left as it is and the finger position
 * is stepped toward the centre. When the radius is positive, it draws the base circle, stores the
 * touch's centre, offset and distance in the shared fields, and draws the knob.
 */
package com.alrera.maze;

import android.graphics.Canvas;

public class DrawJoyStick extends com.alrera.maze.GameActivity {

	
	static void draw(Canvas canvas, int userTouchX, int userTouchY)
	{
		if(ControlType != R.id.control_joystick_stationary)
		{
			if(JoyStickRadius == 0 && ControlActive)
			{
				JoyStickRadius = joyStick.height()/2;
			}
			else if(!ControlActive)
			{
				JoyStickRadius = 0;
			}
		}
		else if(ControlType==R.id.control_joystick_stationary)
		{
			if(!ControlActive)
			{
				// ease the finger position back towards the joystick center
				if(userTouchX>(joyStick.left + joyStick.width()/2+Width/100))
				{
					FingerX-=Width/100;
				}
				if(userTouchX<(joyStick.left + joyStick.width()/2-Width/100))
				{
					FingerX+=Width/100;
				}
				if(userTouchY>(joyStick.top + joyStick.height()/2+Width/100))
				{
					FingerY-=Width/100;
				}
				if(userTouchY<(joyStick.top + joyStick.height()/2-Width/100))
				{
					FingerY+=Width/100;
				}
				
				
				
			}
		}
		
		if(JoyStickRadius>0){
			
			int cx = joyStick.right-joyStick.width()/2;
			int cy = joyStick.bottom-joyStick.height()/2;
			
			canvas.drawCircle(cx, cy, JoyStickRadius, JoyStickPaint);
			
			
			joystickCenterX =joyStick.centerX();
			joystickCenterY =joyStick.centerY();
			
			joyxOffset = userTouchX - joyStick.centerX();
			joyyOffset = userTouchY - joyStick.centerY();
			 
			joydistance = Math.hypot(joystickCenterX - userTouchX, joystickCenterY - userTouchY);
			
			
			if(joystickSpeedisZero)
			{
				// Each knob is a ring: a filled circle, then a clear-paint circle 2 pixels smaller
				// drawn on top.
				canvas.drawCircle(joyStick.centerX(), joyStick.centerY(), JoyStickRadius/2, JoyStickPaint);
				canvas.drawCircle(joyStick.centerX(), joyStick.centerY(), JoyStickRadius/2-2, clearPaint);
			}
			else if(joydistance>JoyStickRadius)
			{
				// clamp the knob to the edge of the joystick circle
				float yOffset =(float)(joyyOffset*JoyStickRadius/joydistance);
				float xOffset =(float)(joyxOffset*JoyStickRadius/joydistance);

				
				cx = joyStick.centerX();
				cy = joyStick.centerY();

				canvas.drawCircle(joyStick.centerX()+xOffset,joyStick.centerY()+yOffset,JoyStickRadius/2, JoyStickPaint);
				canvas.drawCircle(joyStick.centerX()+xOffset,joyStick.centerY()+yOffset,JoyStickRadius/2-2, clearPaint);
				
			}
			else
			{
				canvas.drawCircle(userTouchX, userTouchY, JoyStickRadius/2, JoyStickPaint);
				canvas.drawCircle(userTouchX, userTouchY, JoyStickRadius/2-2, clearPaint);
			}
			
		}
		
	}
}
