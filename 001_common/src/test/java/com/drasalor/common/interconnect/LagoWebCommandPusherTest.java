/*
 * Pushes two commands through LagoWebCommandPusher to a servlet stub on a free port. It checks the
 * wire form the stub records, the answer returned, and the prefix of the direct link. Parameter
 * values containing '&' and ';' show that the encoding survives deserialize unchanged.
 */
package com.drasalor.common.interconnect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drasalor.common.tools.cache.MyDataSetKey;
import com.drasalor.stubs.lagoweb.LagoWebServletStub;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Commands pushed to the LagoWeb servlet stand-in, which records what it receives.
 */
class LagoWebCommandPusherTest {

   @Test
   void pushesCommandsToTheServlet() throws IOException {
      try (LagoWebServletStub web = LagoWebServletStub.start(0)) {
         LagoWebCommandPusher pusher = new LagoWebCommandPusher(web.getUrl());
         pusher.addCommand(new CommandWithParams(CommandTypeEnum.ShowModule, new String[] { "Articles & more", "k;1" }));
         // An anonymous MyDataSetKey supplies the table name "art", which becomes the datatype
         // parameter next to key 42.
         pusher.addCommand_SelectData(new MyDataSetKey(42) {
            @Override
            public String getTabName() {
               return "art";
            }
         });
         String answer = pusher.sendToServlet();

         List<String> received = web.getReceived();
         assertEquals(2, received.size());
         // The answer echoes each command under its numbered name, c1 and c2, in the order the
         // commands were added.
         assertEquals("c1 " + received.get(0) + "\nc2 " + received.get(1), answer);
         CommandWithParams show = CommandWithParams.deserialize(received.get(0));
         assertEquals(CommandTypeEnum.ShowModule, show.getCommandType());
         assertEquals("Articles & more", show.getParamValue(0));
         assertEquals("k;1", show.getParamValue(1));
         CommandWithParams select = CommandWithParams.deserialize(received.get(1));
         assertEquals("SelectData datatype=art key=42 ", select.toString());

         // Only the prefix, the URL followed by "?c1=", is compared; the encoded command after it
         // is left unchecked.
         assertEquals(web.getUrl() + "?c1=", pusher.createDirectLink().substring(0, web.getUrl().length() + 4));
      }
   }
}
