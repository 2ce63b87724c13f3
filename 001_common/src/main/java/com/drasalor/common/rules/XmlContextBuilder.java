package com.drasalor.common.rules;

import com.drasalor.common.rules.repr.xml.ClassFieldRule;
import com.drasalor.common.rules.repr.xml.ObjectFactory;
import com.drasalor.common.rules.repr.xml.RuleCollection;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Build and rule contexts.
 * This class loads and saves rules to a XML file
 * using the JAXB2 unmarshaller
 */
public class XmlContextBuilder extends AbstractContextBuilder{
    /**
     * Schema package wich defines the rules
     */
    private static final String SCHEMA_PACKAGE = "com.drasalor.common.rules.repr.xml";

    /**
     * Shared by all builders and created on first use by getJAXBContext, because building a
     * JAXBContext is costly.
     */
    private static JAXBContext jc;


    public XmlContextBuilder(RuleParserFactory factory) {
        super(factory);
    }

    public XmlContextBuilder(RuleParserFactory factory, List<RuleFilter> filterList) {
        super(factory, filterList);
    }

    /**
     * Create a new Map of rules which maps a Class(derived of Rule) to a List of all Rules
     * of this ClassType. Only the given top level rules are mapped.
     * @param list top level rulelist which should be mapped
     * @return a mapped list for all rules
     */
    private HashMap<Class<? extends LagoRule>, List<LagoRule>> buildRuleMap(List<LagoRule> list){
        // Groups by exact runtime class, so a subclass gets its own key. Only the given rules are
        // mapped, not their subrules, and input order is kept within each list. For example, [A1,
        // B1, A2] gives {A: [A1, A2], B: [B1]}.
        HashMap<Class<? extends LagoRule>, List<LagoRule>> retval = new HashMap<Class<? extends LagoRule>, List<LagoRule>>();
        Iterator<LagoRule> iterator = list.iterator();
        while( iterator.hasNext() ) {
            LagoRule lagoRule = iterator.next();
            Class<? extends LagoRule> key = lagoRule.getClass();
            List<LagoRule> ruleList = retval.get( key );
            if( ruleList != null ) {
                ruleList.add( lagoRule );
            } else {
                ruleList = new ArrayList<LagoRule>();
                ruleList.add( lagoRule );
                retval.put( key , ruleList );
            }

        }

        return retval;
    }

    /**
     * Load all rules from the input source and create a rule context
     * @param contextID description of all sources where the rule should be loaded from
     */
    @Override
    public RuleContext loadContext(ContextID contextID) throws Exception {
        /**
         * Create a new context to work with
         */
        getJAXBContext();

        RuleContext retval = new RuleContext(contextID);

        List<LagoRule> ruleList = new ArrayList<LagoRule>();
        Reader inputSource = contextID.getRuleSource().getInputSource();
        List<ClassFieldRule> ruleRepresentationList = this.getRuleRepresentations(inputSource);

        for( ClassFieldRule rule : ruleRepresentationList ) {
            String lagoRuleClassName = rule.getLagoRuleClass();
            // The parser is chosen per rule from its LagoRuleClass attribute, so one file can mix
            // rule types.
            RuleParser<LagoRule, Object> ruleParser = getRuleParser(lagoRuleClassName);

            LagoRule lagoRule = ruleParser.parseObject(rule);
            // Rejected rules are dropped here; since saveContext writes only the context's list,
            // they are also missing from any later save.
            boolean accepted = filter(lagoRule);
            if (accepted) {
                ruleList.add(lagoRule);
            }
        }
        // The list is replaced as a whole, so an input with no rules yields an empty context.
        retval.setRuleList(ruleList);

        return retval;
    }

    private List<ClassFieldRule> getRuleRepresentations(Reader inputSource) throws JAXBException, XMLStreamException {
        List<ClassFieldRule> retval = new ArrayList<ClassFieldRule>();
        Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
        // read without DTDs and external entities
        XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputSource);
        // RuleCollection has no root-element annotation of its own; it is reached only through the
        // Rules declaration in ObjectFactory. That is why unmarshal returns a JAXBElement, and any
        // other root element fails this cast.
        @SuppressWarnings( "unchecked" )
        JAXBElement<RuleCollection> jaxbElement = (JAXBElement<RuleCollection>) unmarshaller.unmarshal(xmlStreamReader);

        RuleCollection ruleCollection = jaxbElement.getValue();
        if( ruleCollection != null ) {
            // The live list of the unmarshalled collection; it stays empty when the document
            // carries no value.
            retval = ruleCollection.getRule();
        }

        return retval;
    }

    /**
     * Save all rules from a RuleContext to the output source. If we are saving to a permanent store it will
     * update all rules what actually will mean we replace all rules there.
     * @param ruleContext the context to be handled
     */
    @Override
    @SuppressWarnings("unchecked")
    public void saveContext(RuleContext ruleContext) throws Exception {
        RuleCollection rules = createRootElement();

        List<LagoRule> ruleList = ruleContext.getRuleList();
        for (Iterator iterator = ruleList.iterator(); iterator.hasNext();) {
            LagoRule lagoRule = (LagoRule) iterator.next();
            Class<?> objectClass = lagoRule.getClass();
            // Uses the same class-name lookup as loadContext, so a rule is saved by the parser
            // registered for its own runtime class.
            RuleParser<LagoRule,Object> ruleParser = getRuleParser( objectClass.getName() );
            Object convertedRule = ruleParser.convertRule(lagoRule);
            // Only top-level rules are iterated here. The parser must return a ClassFieldRule, or
            // the cast throws ClassCastException.
            rules.getRule().add((ClassFieldRule) convertedRule);
        }

        ObjectFactory objectFactory = new ObjectFactory();
        // The collection is wrapped in the global Rules element; without this wrapper the
        // marshaller has no root element name for it.
        JAXBElement<RuleCollection> jaxbElement = objectFactory.createRules(rules);
        Marshaller marshaller = getJAXBContext().createMarshaller();
        marshaller.marshal(jaxbElement, ruleContext.getContextID().getRuleSource().getOutputSource());
        marshaller.marshal(jaxbElement, System.out);

    }

    /**
     * Create the root element for all rules
     * @return the root element
     * @throws JAXBException
     */
    private RuleCollection createRootElement() throws JAXBException {
        ObjectFactory objectFactory = new ObjectFactory();
        RuleCollection retval = objectFactory.createRuleCollection();

        return retval;
    }

    /**
     * Lazily built once, from the package name, through the ObjectFactory registry found there.
     */
    private static JAXBContext getJAXBContext() throws JAXBException {
        if( jc == null ) {
            jc = JAXBContext.newInstance(SCHEMA_PACKAGE);
        }
        return jc;
    }
}
