/*
 * Subclasses Video and adds no fields or methods of its own.
 */
package com.sina.videocompanion.util;

import com.sina.videocompanion.model.Video;

public class ProgramVideoInfo extends Video{
	
}
