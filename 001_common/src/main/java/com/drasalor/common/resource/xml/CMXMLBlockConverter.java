/*
 * Builds a JAXB text-resource tree from a class marked with CMResource, pairing each CMText field
 * with its German and English bundle strings. convert(Class) produces the block. convert(Class,
 * OutputStream) wraps that block in a TextResource root and marshals it through XmlTools.
 */
package com.drasalor.common.resource.xml;

import com.drasalor.common.resource.annotation.CMResource;
import com.drasalor.common.resource.annotation.CMText;
import com.drasalor.common.resource.xml.schema.CMXMLBlock;
import com.drasalor.common.resource.xml.schema.CMXMLText;
import com.drasalor.common.resource.xml.schema.TextResource;
import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.resource.ListResource;
import com.drasalor.common.tools.xml.XmlTools;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.ResourceBundle.Control;

public class CMXMLBlockConverter {

	public CMXMLBlock convert(Class<?> cls) {
		CMXMLBlock block = new CMXMLBlock();
		
		CMResource cmr = cls.getAnnotation(CMResource.class);
		// A class without the annotation yields an empty block with no name, id or texts.
		if (cmr != null) {

			ListResource deLiRe = getBundle(cls, Locale.GERMAN);
			ListResource enLiRe = getBundle(cls, Locale.ENGLISH);

			if (cmr.id() != 0) {
				block.setId(cmr.id());
			}
			
			block.setName(cls.getSimpleName());
			// For an enum, each constant is a declared field, so annotated constants become texts,
			// and the field name also serves as the bundle key.
			for (Field field : cls.getDeclaredFields()) {
				CMText cmt = field.getAnnotation(CMText.class);
				
				if (cmt != null) {
					CMXMLText text = new CMXMLText();
					text.setName(field.getName());

					if (cmt.id() != 0) {
						text.setId(cmt.id());
					}
					
					// The empty default means a missing German bundle still yields a de value
					// instead of null.
					text.setDe("");
					if (deLiRe != null) {
						text.setDe(deLiRe.getStr(field.getName()));
					}
					
					// The same default applies when no English bundle exists.
					text.setEn("");
					if (enLiRe != null) {
						text.setEn(enLiRe.getStr(field.getName()));
					}
					block.getText().add(text);
				}
			}
		}
		
		return block;
	}
	
	/**
	 * The bundle of exactly this language, or null; no fallback to the default locale's bundle.
	 */
	private static ListResource getBundle(Class<?> cls, Locale locale) {
		try {
			return (ListResource) ResourceBundle.getBundle(cls.getName(), locale, Control.getNoFallbackControl(Control.FORMAT_DEFAULT));
		} catch (MissingResourceException e) {
			return null;
		}
	}
	
	public void convert(Class<?> cls, OutputStream os) throws ComoException {
		TextResource xmlText = new TextResource();
		xmlText.setBlock(convert(cls));
		
		XmlTools.marshal(xmlText, os);
	}
}
