/*
 * Plain holder for one channel's settings, all kept as strings: frame rate, quality, resolution,
 * mirror and flip, plus a second frame rate field and a second resolution field. Each field is
 * read and written through its own getter and setter.
 */
package com.briverix.rexvu.sdsetup;

/**
 * The class and its fields have default access, so code in this package can also read the fields
 * directly. Every field is null until it is set.
 */
class SelectChannelInfo {
  String frameRate;
  String frameRateP;
  String quality;
  String resolution;
  String resolutionP;
  String mirror;
  String flip;

  public String getQuality(){
	  return this.quality;
  }
  public void setQuality(String _quality){
	  this.quality= _quality;
  }
  
  public String getFrameRate(){
	  return this.frameRate;
  }
  public void setFrameRate(String _frameRate){
	  this.frameRate= _frameRate;
  }
  public String getFrameRateP(){
	  return this.frameRateP;
  }
  public void setFrameRateP(String _frameRate){
	  this.frameRateP= _frameRate;
  }
  
  public String getResolution(){
	  return this.resolution;
  }
  public void setResolution(String _resolution){
	  this.resolution= _resolution;
  }
  public String getResolutionP(){
	  return this.resolutionP;
  }
  public void setResolutionP(String _resolution){
	  this.resolutionP= _resolution;
  }
  
  public String getMirror(){
	  return this.mirror;
  }
  public void setMirror(String _mirror){
	  this.mirror= _mirror;
  }
  
  
  public String getFlip(){
	  return this.flip;
  }
  public void setFlip(String _flip){
	  this.flip= _flip;
  }
}
