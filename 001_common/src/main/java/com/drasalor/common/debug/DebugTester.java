/*
 * Exercises Debug: main raises and then lowers the APPLICATION filter level between two prints,
 * then MyRunnable installs a DebugContext that writes to System.err, prints inside it, and removes
 * it in a finally block before printing once more.
 */
package com.drasalor.common.debug;

public class DebugTester
{

  public static void main(String[] args)
  {
    Debug.on();
    Debug.setFilter("APPLICATION",3);
    Debug.println("Hallo!","APPLICATION",3);
    Debug.setFilter("APPLICATION",1);
    Debug.println("Hallo?","APPLICATION",3);

    Thread myThread = new Thread(new MyRunnable());
    // run() is called directly, so MyRunnable executes on the calling main thread and myThread
    // itself is never started.
    myThread.run();

  }
  
  static class MyRunnable implements Runnable
  {

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
      final String myThreadName = Thread.currentThread().getName();
      final DebugContext debugContext = new DebugContext("My Debug Context");
      debugContext.addDebugPrinter(new DebugPrinter("System.err", System.err));
      Debug.setCurrentContext(debugContext);
      Debug.setFilter("APPLICATION",2);
      
      try
      {
        doSomething();
      }
      finally
      {
        Debug.removeCurrentContext();
      }
      
      Debug.println("Hello Welt!","APPLICATION",1);
      
    }
    
    private void doSomething()
    {
      Debug.println("Hello!","APPLICATION",2);
    }
    
  }

}
