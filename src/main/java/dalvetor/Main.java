package dalvetor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/*
	Start up our Java user program
*/

public class Main {
        /**
         * Shows the release banner, then hands control to the user program's class main; a
         * DalveTorException from the LCD only skips the banner.
         */
        public static void main(String[] argv) {

		try {
			System.err.println("RoboJava Release 1.08");
			LCD lcd = new LCD();
			lcd.clear();
			lcd.writeLine(0, "RoboJava Release 1.08");
		} catch (DalveTorException e) {}

		try {
			// The user class is looked up by name at run time, and the first public method named
			// main is invoked with argv.
			Method[] methods = Class.forName("main").getMethods();
			for (int i = 0;  i < methods.length;  i++) {
				if (methods[i].getName().equals("main")) {
					methods[i].invoke(null, new Object[]{ argv });
					return;
				}
			}
			throw new NoSuchMethodException("dalvetor.Main.main could not find usercode method main.main");
		} catch (ClassNotFoundException e) {
			System.err.println("Did not find class main -- perhaps no usercode was loaded into flash");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.err.println("Did not find method main of class main -- perhaps no usercode was loaded into flash");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			System.err.println("dalvetor.Main.main caught an exception while invoking main.main");
			e.getTargetException().printStackTrace();
		} catch (Exception e) {
			System.err.println("dalvetor.Main.main caught an exception");
			e.printStackTrace();
		}
        }
}
