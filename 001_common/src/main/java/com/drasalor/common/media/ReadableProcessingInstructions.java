package com.drasalor.common.media;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Extension of ProcessingInstructions which stores the parsed values for
 * easier retrieval.
 */
public class ReadableProcessingInstructions extends ProcessingInstructions {
      
    /**
     * Each field mirrors the last value passed to the matching add or prepend method. The base
     * class still receives every call first through super.
     */
    private Map<String, String> actions; 
    private boolean clipping; 
    private boolean cropAroundClipping; 
    private boolean colorProfile; 
    private boolean noUpscaling; 
    private boolean alphaOff; 
    private boolean removeBackground; 
    /**
     * null means no flip was added; true means horizontal and false means vertical.
     */
    private Boolean flip; 
  
     
    /**
     * colorspace, placement and steps hold -1 until set. densityImprovement and rotation hold 0.
     */
    private int colorspace;
    private int densityImprovement; 
    private int placement; 
    
    private int steps;       
    private float rotation;
    
    private Rectangle crop;
    private Rectangle2D.Float cropRelative;    
    private Color fill;
    private Dimension scale;
    
    /**
     * Constructs a new ReadableProcessingInstructions with default values.
     */
    public ReadableProcessingInstructions() {
        reset();
    }
    
    /**
     * Resets all parameters to their default values.
     */
    @Override
    public void reset() {
        // super.reset() runs first so the base state and this mirror are cleared together.
        // addProcessingInstructions relies on this to drop earlier values.
        super.reset();
        
        // A fresh map, so views returned earlier by getActions keep showing the entries from
        // before the reset.
        actions = new HashMap<String, String>();
        alphaOff = false;
        removeBackground = false;
        colorProfile = false;
        noUpscaling = false;
        cropAroundClipping = false;
        clipping = false;
        flip = null;
        steps = -1;
        
        placement = -1;
        colorspace = -1;
        
        rotation = 0;
        densityImprovement = 0;
               
        crop = null;
        cropRelative = null;
        
        fill = null;
        scale = null;
    }
    
    /**
     * Returns all actions.
     * 
     * @return {@link Map} of actions
     */
    public Map<String,String> getActions() {
        // Read-only view: it shows later addAction calls but cannot be changed through it.
        return Collections.unmodifiableMap(actions);
    }

    /**
     * Returns if clipping path should be prepared.
     * 
     * @return {@link Boolean} if should be prepared
     */
    public boolean isClipping() {
        return clipping;
    }
    
    /**
     * Returns if alpha channel should be removed.
     * 
     * @return {@link Boolean}  if alpha should be removed
     */
    public boolean isAlphaOff() {
        return alphaOff;
    }
    
    /**
     * Returns if background should be removed.
     * 
     * @return {@link Boolean} if background should be removed
     */
    public boolean isRemoveBackground() {
        return removeBackground;
    }
    
    /**
     * Returns if color profile should be extracted.
     * 
     * @return {@link Boolean} if color profile should be extracted.
     */
    public boolean isColorProfile() {
        return colorProfile;
    }
    
    /**
     * Returns if the image must not be scaled up.
     * 
     * @return {@link Boolean} if upscaling is off
     */
    public boolean isNoUpscaling() {
        return noUpscaling;
    }
    
    
    /**
     * Returns if model should be cropped around clipping path.
     * 
     * @return {@link Boolean} if model should be cropped
     */
    public boolean isCropAroundClipping() {
        return cropAroundClipping;
    }
    
    /**
     * Returns if image should be flipped.
     * 
     * @return {@link Boolean} if image should be flipped
     */
    public boolean isFlip() {
        return flip != null;
    }
    
    /**
     * Returns the flipping direction.
     * 
     * @return {@link Boolean} true if direction is horizontal, else vertical
     */
    public boolean isFlipHorizontal() {
        // Call only after isFlip() returned true. flip is unboxed here and holds null when no flip
        // was added.
        return flip;
    }
    
    /**
     * Returns colorspace.
     * @return {@link Integer} of colorspace
     */
    public int getColorspace() {
        return colorspace;
    }
    
    /**
     * Returns density improvement.
     * @return {@link Integer} of density improvement
     */
    public int getDensityImprovement() {
        return densityImprovement;
    }    
    
    /**
     * Returns placement.
     * @return {@link Integer} of placement
     */
    public int getPlacement() {
        return placement;
    }

    /**
     * Returns scale steps.
     * 
     * @return {@link Integer} of scale steps
     */
    public int getSteps() {
        return steps;
    }

    /**
     * Returns image rotation.
     * 
     * @return {@link Float} containing the rotation
     */
    public float getRotation() {
        return rotation;
    }

     /**
     * Returns absolute crop.
     * 
     * @return {@link Rectangle} containing the crop
     */
    public Rectangle getCrop() {
        // Returns a copy so callers cannot change the stored crop. getCropRelative and getScale
        // copy for the same reason.
        return (crop != null ? new Rectangle(crop) : null);
    }

    /**
     * Returns relative crop.
     * 
     * @return {@link Rectangle2D.Float} containing relative crop
     */
    public Rectangle2D.Float getCropRelative() {
        return (cropRelative != null ? new Rectangle2D.Float(cropRelative.x, cropRelative.y, cropRelative.width, cropRelative.height) : null);
    }

    /**
     * Returns fill value.
     * 
     * @return {@link Color} representing fill value
     */
    public Color getFill() {
        // Color is immutable, so it is returned without a copy.
        return fill;
    }

     /**
     * Returns scale to be applied.
     * 
     * @return {@link Dimension} containing scale
     */
    public Dimension getScale() {
        return (scale != null ? new Dimension(scale) : null);
    }
    
    // Instructions
    
    @Override
    public void addAction(String setName, String actionName) {
        super.addAction(setName, actionName);
        // A repeated set name replaces the earlier action name.
        actions.put(setName, actionName);
    }

    @Override
    public void addClipping() {
        super.addClipping();
        clipping = true;
    }

    @Override
    public void addAlphaOff() {
        super.addAlphaOff();
        alphaOff = true;
    }

    @Override
    public void addRemoveBackground() {
        super.addRemoveBackground();
        removeBackground = true;
    }

    @Override
    public void addColorProfile() {
        super.addColorProfile();
        colorProfile = true;
    }
    
    @Override
    public void addNoUpscaling() {
        super.addNoUpscaling();
        noUpscaling = true;
    }
    
    @Override
    public void addColorspace(int sColorspace) {
        super.addColorspace(sColorspace);
        colorspace = sColorspace;
    }
    
    @Override
    public void addDensity(int density) {
        super.addDensity(density);
        densityImprovement = density;
    }
    @Override
    public void addCrop(int left, int top, int right, int bottom) {
        super.addCrop(left, top, right, bottom);
        // Edges become width and height: left 10, top 20, right 110, bottom 70 give x 10, y 20,
        // width 100, height 50.
        crop = new Rectangle(left, top, (right-left), (bottom-top));
    }

    @Override
    public void addCropAroundClipping() {
        super.addCropAroundClipping();
        cropAroundClipping = true;
    }

    @Override
    public void addCropRelative(float left, float top, float right, float bottom) {
        super.addCropRelative(left, top, right, bottom);
        // Same conversion as addCrop: left 0.1 and right 0.6 give width 0.5.
        cropRelative = new Rectangle2D.Float(left, top, (right-left), (bottom-top));
    }
    private void setFill(int red, int green, int blue) {
        // Color throws IllegalArgumentException for a component outside 0 to 255, after
        // super.addFill has already run.
        fill = new Color(red, green, blue);
    }

    @Override
    public void addFill(int red, int green, int blue) {
        super.addFill(red, green, blue);
        setFill(red, green, blue);
    }

    @Override
    public void addFlip(boolean horizontal) {
        super.addFlip(horizontal);
        flip = horizontal;
    }

    @Override
    public void addPlacement(int sPlacement) {
        super.addPlacement(sPlacement);
        placement = sPlacement;
    }

    @Override
    public void addRotation(float degree) {
        super.addRotation(degree);
        rotation = degree;
    }

    @Override
    public void addScale(int width, int height) {
        super.addScale(width, height);
        scale = new Dimension(width, height);
    }

    @Override
    public void addScale(int width, int height, int sSteps) {
        super.addScale(width, height, sSteps);
        scale = new Dimension(width, height);
        // Only this overload sets steps. The two-argument addScale leaves steps unchanged.
        steps = sSteps;
    }

    @Override
    void prependFill(int red, int green, int blue) {
        super.prependFill(red, green, blue);
        // Prepending still overwrites the mirrored fill, so getFill reports the last call made,
        // whether prepend or add. prependPlacement behaves the same way.
        setFill(red, green, blue);
    }
    
    @Override
    void prependPlacement(int sPlacement) {
        super.prependPlacement(sPlacement);
        placement = sPlacement;
    }

    /**
     * Resets all values, then parses a space-separated string of processing
     * instructions (name, parameter count, parameters) and adds them.
     * 
     * @param instructions the instructions to add
     */
    public void addProcessingInstructions(String instructions) {
        // Clears everything first, so each call replaces the earlier instructions rather than
        // extending them.
        reset();

        String sInsc = null;
        String sParams = null;

        String[] tokens = instructions.trim().split(" +");
        // Token layout is name, parameter count, then the parameters. For example, "scale 3 800
        // 600 2 res 1 300" gives addScale(800, 600, 2) and then resolution 300.
        for (int i = 0; i <= tokens.length; i++) {
            if (i == tokens.length && (sParams == null || Integer.parseInt(sParams) != 0)) {
                break;
            }
            String token = i < tokens.length ? tokens[i] : null;
            if (sInsc == null) {
                sInsc = token;
            } else {
                if (sParams == null) {
                    sParams = token;
                } else {
                    // Throws NumberFormatException if the count is not an integer. The name alone
                    // decides which tokens are read; the count only moves i. Both must agree, or
                    // parameters are re-read as names or skipped.
                    int nParams = Integer.parseInt(sParams);
                    if ("res".equals(sInsc)) {
                        // res, format, quality and maxsize go only to base setters and are not
                        // mirrored here.
                        setResolution(Integer.parseInt(tokens[i]));
                    }                    
                    if ("format".equals(sInsc)) {
                        setFormat(Integer.parseInt(tokens[i]));
                    }                  
                    if ("quality".equals(sInsc)) {
                        setQuality(Integer.parseInt(tokens[i]));
                    }                    
                 
                    if ("flip".equals(sInsc)) {
                        int iFlip =  Integer.parseInt(tokens[i]);
                        // 0 means horizontal; any other value means vertical.
                        addFlip(iFlip == 0);
                    }
                    if ("rot".equals(sInsc)) {
                        addRotation(Float.parseFloat(tokens[i]));
                    }
                    
                    if ("scale".equals(sInsc)) {
                        // A count above 2 selects the overload that also sets steps.
                        if (nParams > 2) {
                            addScale(Integer.parseInt(tokens[i]), Integer.parseInt(tokens[i + 1]), 
                                                                Integer.parseInt(tokens[i + 2]));
                        } else {
                            addScale(Integer.parseInt(tokens[i]), Integer.parseInt(tokens[i + 1]));
                        }
                    }
                    if ("fill".equals(sInsc)) {
                        addFill(Integer.parseInt(tokens[i]), 
                                Integer.parseInt(tokens[i + 1]), 
                                Integer.parseInt(tokens[i + 2]));
                    }
                    
                    // path, croppath, colorprofile, noupscaling, alpha_off and background_none read no
                    // parameter token.
                    if ("path".equals(sInsc)) {
                        addClipping(); 
                    }
                    if ("colorprofile".equals(sInsc)) {
                        addColorProfile();
                    }
                    if ("noupscaling".equals(sInsc)) {
                        addNoUpscaling();
                    }
                    
                    if ("place".equals(sInsc)) {
                        addPlacement(Integer.parseInt(tokens[i]));
                    }
                    if ("crop".equals(sInsc)) {
                        addCrop(Integer.parseInt(tokens[i]), 
                                Integer.parseInt(tokens[i + 1]), 
                                Integer.parseInt(tokens[i + 2]),
                                Integer.parseInt(tokens[i + 3]));
                    }
                    if ("croprel".equals(sInsc)) {
                        addCropRelative(Float.parseFloat(tokens[i]), 
                                        Float.parseFloat(tokens[i + 1]),
                                        Float.parseFloat(tokens[i + 2]), 
                                        Float.parseFloat(tokens[i + 3]));
                    }
                    if ("action".equals(sInsc)) {
                        // Set and action names are single tokens, so neither can contain a space.
                        addAction(tokens[i], tokens[i + 1]);
                    }
                    if ("maxsize".equals(sInsc)) {
                        setMaxSize(Integer.parseInt(tokens[i]));
                    }
                    if ("colorspace".equals(sInsc)) {
                        addColorspace(Integer.parseInt(tokens[i]));
                    }
                    if ("croppath".equals(sInsc)) {
                        addCropAroundClipping();
                    }
                    if ("density".equals(sInsc)) {
                        addDensity(Integer.parseInt(tokens[i]));
                    }
                   
                    if ("alpha_off".equals(sInsc)) {
                        addAlphaOff();
                    }
                    if ("background_none".equals(sInsc)) {
                        addRemoveBackground();
                    }
                    // Moves i to the last parameter, so the loop's i++ lands on the next name.
                    // With a count of 0, i steps back one and the token just looked at is read
                    // again as the next name.
                    i = i+(nParams-1);
                    sParams = null;
                    sInsc = null;
                }
            }
        }
    }
}
