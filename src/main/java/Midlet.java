/*
 * Fetches a fixed web page over HTTP and shows its raw source on a form. The constructor puts a
 * prompt and the fetch and exit commands on the form, and startApp displays it and registers
 * itself as the command listener. The fetch command starts a background thread that runs send,
 * which reads the whole response body and swaps the form's first item for the decoded text. Any
 * failure shows an error alert and then returns to the form.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet implements CommandListener{
    Form form = new Form("获取源码");
    Display display = Display.getDisplay(this);
    Command send = new Command("获取", Command.SCREEN, 2);
    Command exit = new Command("退出", Command.EXIT, 2);
    public void startApp() {
        display.setCurrent(form);
        form.setCommandListener(this);
    }
    
    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}
    public void commandAction(Command c, Displayable d) {
    	if (c == send) {
    		// The network call runs on its own thread so that blocking I/O does not hold up the
    		// thread delivering commands.
    		new Thread() { public void run() { send(); } }.start();
        }
    	else if (c == exit) {
			notifyDestroyed();
		}
    }
  public void send() {
  try {
    HttpConnection hc = (HttpConnection)Connector.open("http://wap.baidu.com");  
                       //Connector.open 引出一个HttpConnection的引用hc。
                     //“http://wap.baidu.com"是建立了http的连接。

    int length = (int) hc.getLength();              // 设置相应的长度
     // 返回接收到的相应长度大小，未知时为 -1
    	 DataInputStream jds = hc.openDataInputStream();
        byte[] responseData;
        // getLength gives -1 when the server sends no length. A known length such as 512 sizes the
        // array exactly, and readFully blocks until all 512 bytes arrive.
        if (length >= 0) {
            responseData = new byte[length];
            jds.readFully(responseData);
        } else {
            // 长度未知时读取到流结束
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int b;
            // read returns -1 only at end of stream, so bytes are copied one at a time until the
            // server closes the connection.
            while ((b = jds.read()) != -1) {
                bos.write(b);
            }
            responseData = bos.toByteArray();
        }
        jds.close();
        hc.close();
            // 读取相应内容
         // 以字符串形式返回响应数据：String(responseData)。
        // Index 0 holds the prompt added in the constructor, or the previous page after an earlier
        // fetch, so each fetch replaces what is shown.
        form.delete(0);
        // The body is decoded as UTF-8 whatever charset the server declares.
        form.append(new String(responseData,"utf-8"));
         //调用append方法，是Form类中的方法，用于添加文本
         // 为Form添加获取的网页内容
        jds.close();                      // 关闭输入流
  }
  
   catch(Exception e) {
    // The second argument makes the display go back to the form once the alert is dismissed.
    display.setCurrent(new Alert("获取失败", e.toString(), null, AlertType.ERROR), form);
  }
  }
    /**
     * This runs before startApp, so the prompt is already at index 0 when the first fetch deletes
     * it.
     */
    public Midlet() {
    form.append("按左键获取百度首页源码！");
        form.addCommand(send);
        form.addCommand(exit);
    }
}
