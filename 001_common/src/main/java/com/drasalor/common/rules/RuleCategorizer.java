/*
 * Groups a list of rules into categories; implementations decide the grouping.
 */
package com.drasalor.common.rules;

import java.util.List;

public interface RuleCategorizer {

   List<Category> categorize(List<LagoRule> ruleList);
}
