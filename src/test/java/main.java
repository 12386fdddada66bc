/*
	The user program that MainTest starts through dalvetor.Main.
*/

public class main {
	public static void main(String[] argv) throws Exception {
		System.err.println("user program: " + String.join(" ", argv));
		if (argv.length > 0 && argv[0].equals("fail")) {
			throw new Exception("user program failed");
		}
	}
}
