/*
 * Starts the Spring Boot application with scheduling switched on and runs a periodic job that
 * deletes stored labels by a date cutoff. Before Spring starts, main calls
 * ShortcutFactory.createDesktopShortcut; a FileNotFoundException from it is printed and startup
 * continues.
 */
package com.cyravan.print;

import com.cyravan.helper.ShortcutFactory;
import com.cyravan.print.repositories.SoRepository;

import java.io.FileNotFoundException;
import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;

@SpringBootApplication
@EnableScheduling
public class LabelApplication {

	@Autowired 
	SoRepository soRepository;
	
	public static void main(String[] args) {
		try {
			ShortcutFactory.createDesktopShortcut("C:/Program Files/Internet Explorer/iexplore.exe www.google.com", "Shortcut.lnk");
		}catch(FileNotFoundException ex) {
			ex.printStackTrace();
			System.out.println(ex.getMessage());
		}
		SpringApplication.run(LabelApplication.class, args);
	}
	
	// Removes labels older than one week
	@Scheduled(cron="0 0/3 * * * ?")
	@Transactional 	
	public void removeOldLabels() {
		Calendar cal = Calendar.getInstance();
		// The cron fires at second zero of every third minute, and each run moves the current time
		// back one week, so the cutoff moves forward three minutes per run.
		cal.add(Calendar.WEEK_OF_YEAR, -1);	
		System.out.println("cleanining data :"+cal.getTime());
		soRepository.deleteByDate(cal.toInstant());
	}

}
