package com.drasalor.common.tools.xtagparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasalor.common.tools.exceptions.ComoException;
import com.drasalor.common.tools.filter.Filter;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Feeds XTag text char by char through a Filter into XTagImport and checks what an example
 * ImportDriver is told.
 */
class XTagImportTest {

   /** Example driver: records each callback as a line. */
   static class RecordingDriver extends ImportDriver {
      final List<String> calls = new ArrayList<>();
      final StringBuilder text = new StringBuilder();

      @Override public void insChar(char ch) { text.append(ch); }
      @Override public void insString(String s) { calls.add("text " + s.replace("\r", "|")); text.append(s); }
      @Override public void insSpecChar(char ch) { calls.add("spec " + (int) ch); }
      @Override public void insHidden(long opcode, String igno) { calls.add("hidden " + opcode + " " + igno); }
      @Override public void insAnchBox(String anchdef) { calls.add("box " + anchdef); }
      @Override public void setVersion(long vers) { calls.add("version " + vers); }
      @Override public void setParaStyle(String name, String chstyle) { calls.add("para " + name + " " + chstyle); }
      @Override public void setCharStyle(String name) { calls.add("charstyle " + name); }
      @Override public void setAttrib(int attrib) { calls.add("attrib " + attrib); }
      @Override public void setFont(String font) { calls.add("font " + font); }
      @Override public void setHScale(long hscale) { calls.add("hscale " + hscale); }
      @Override public void setVScale(long vscale) { calls.add("vscale " + vscale); }
      @Override public void setJust(short just) { calls.add("just " + just); }
      @Override public void setTabs(ArrayList tabs, int count) { calls.add("tabs " + count); }
      @Override public void setRule(XTagRule r, boolean below) { calls.add("rule " + below + " " + r.rule + " " + r.color); }
      @Override public void setDropCap(short c, short l) { calls.add("drop " + c + " " + l); }
      @Override public void setKeepN(short keepn) { calls.add("keepn " + keepn); }
      @Override public void setKeepT(short all, short start, short end) { calls.add("keept " + all + " " + start + " " + end); }
      @Override public ComoException handleError(ComoException err, String eparam) { calls.add("error " + eparam); return null; }
   }

   private static RecordingDriver run(String xtag) throws ComoException {
      RecordingDriver drv = new RecordingDriver();
      Filter filter = new Filter(new XTagImport(drv));
      filter.start();
      for (char ch : xtag.toCharArray())
         filter.putChar(ch);
      filter.stop();
      return drv;
   }

   @Test
   void importsTextTagsAndParagraphFormats() throws ComoException {
      RecordingDriver drv = run("<v1.70><e0>\r@Head:<*C*d(1,3)*kn1*kt(2,3)*t(10,1,\" \")>Title <B>bold<B>\r"
            + "@Body:<f\"Arial\"h80y80>x<\\#200\\t><~(7,\"ig\")><!B\"box1\"><*ra(1,0,\"Black\",100,0,0,0)>\nend\r");
      assertEquals(List.of("version 111411", "para Head ", "just 1", "drop 1 3", "keepn 1", "keept 0 2 3",
            "tabs 1", "text Title ", "attrib 1", "text bold", "attrib 1", "text |", "para Body ", "font Arial",
            "hscale 52429", "vscale 52429", "text x", "spec 200", "attrib 128", "attrib 128", "hidden 7 ig",
            "box box1", "rule false true Black", "text end|"), drv.calls);
      assertEquals("Title bold\rx\tend\r", drv.text.toString());
   }

   @Test
   void scaleResetsReachTheirOwnSetting() throws ComoException {
      RecordingDriver drv = run("<h$y$>a");
      assertEquals(List.of("hscale 2147483648", "vscale 2147483648", "text a"), drv.calls);
   }

   @Test
   void badTagIsReportedToTheDriverAndSkipped() throws ComoException {
      RecordingDriver drv = run("a<Q\"x>y\">b");
      assertTrue(drv.calls.get(1).startsWith("error <Q"), drv.calls.toString());
      assertEquals("text b", drv.calls.get(drv.calls.size() - 1));
   }
}
