/*
 * Runs the frame's install work on its own thread, then closes that frame.
 */
package drabevo;

public class DoInstall extends Thread{

	
	InstFrame frame;
	public DoInstall(InstFrame inst) {
		this.frame = inst;
	}

	
	@Override
	public void run(){

		this.frame.install();

		this.frame.dispose();
	}

}
