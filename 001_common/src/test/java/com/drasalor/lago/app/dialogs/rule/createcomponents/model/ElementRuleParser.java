package com.drasalor.lago.app.dialogs.rule.createcomponents.model;

import com.drasalor.common.rules.FieldTestRuleParser;

/**
 * The application's parser that DefaultRuleParserFactory names, as its caller would supply it.
 */
public class ElementRuleParser extends FieldTestRuleParser {
}
