/*
 * Mutable holder that pairs an int channel type with a filter type, a filter name and a single
 * parameter name and value. The setters store values as given, with no checks, and nulls are
 * accepted.
 */
package com.sina.videocompanion.model;

public class ChannelFilter{
	private String _filterType = null;
	private String _filterName = null;
	private String _parameterName = null;
	private String _parameterValue = null;
	private int  _channelType;
	
	/**
	 * Leaves every string field null and the channel type at 0 until the setters are called.
	 */
	public ChannelFilter() {

	}
	
	public ChannelFilter(int channelType, String filterType, String filterName, String parameterName, String parameterValue) {
		_channelType = channelType;
		_filterType = filterType;
		_filterName = filterName;
		_parameterName= parameterName;
		_parameterValue = parameterValue;
	}
	
	public void setFilterType(String type){
		_filterType= type;
	}
	
	public String getFilterType(){
		return _filterType;
	}
	
	public void setChannelType(int type){
		_channelType = type;
	}
	
	public int getChannelType(){
		return _channelType;
	}
	
	public void setFilterName(String type){
		_filterName= type;
	}
	
	public String getFilterName(){
		return _filterName;
	}
	
	public void setParameterName(String type){
		_parameterName= type;
	}
	
	public String getParameterName(){
		return _parameterName;
	}
	
	public void setParameterValue(String type){
		_parameterValue= type;
	}
	
	public String getParameterValue(){
		return _parameterValue;
	}
}
