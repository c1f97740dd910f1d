/*
 * Runs MainFrame.doJobs on its own thread, then calls afterInstall with "jobs".
 */
package drabevo;

public class DoJobs extends Thread{
	
	MainFrame frame;
	
	public DoJobs(MainFrame main) {
		this.frame = main;
	}

	@Override
	public void run(){

		this.frame.doJobs();

		this.frame.afterInstall("jobs");
	} 
	
}
