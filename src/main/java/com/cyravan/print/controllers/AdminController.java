/*
 * Serves the admin web pages: the home view lists recent labels, and the config view reads and
 * writes printer settings. Only the Config row with the newest createdAt is treated as current.
 * Saving copies that row's id onto the submitted form, so the save targets that row. Both config
 * handlers reload the printer list from PrinterUtils into a field and into the model.
 */
package com.cyravan.print.controllers;

import com.cyravan.print.entities.Config;
import com.cyravan.print.entities.Printer;
import com.cyravan.print.entities.So;
import com.cyravan.print.repositories.ConfigRepository;
import com.cyravan.print.repositories.SoRepository;
import com.cyravan.print.utils.PrinterUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Limit;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;

@Controller
public class AdminController {

    /**
     * Spring controllers are singletons by default, so each config request overwrites this one
     * list for every user.
     */
    private List<Printer> printers;

    @Autowired
    SoRepository soRepository;

    @Autowired
    ConfigRepository configRepository;

    @GetMapping("/")
    public String index(Model model) {
        // Only the 50 most recently created labels are listed, newest first.
        List<So> lastPrintedSos = soRepository.findAllByOrderByCreatedAtDesc(Limit.of(50));
        model.addAttribute("labels", lastPrintedSos);
        return "home";
    }

    @GetMapping("/config")
    public String config(Model model) {
        Config cnf = configRepository.findTopByOrderByCreatedAtDesc();
        // If no settings have been saved yet, an empty Config is used so the form still binds. Its
        // log field starts at 55.
        model.addAttribute("config", cnf == null ? new Config() : cnf);
        printers = PrinterUtils.getPrinters();
        model.addAttribute("printers", printers);
        return "config";
    }

    @PostMapping("/config")
    public String save(@ModelAttribute Config config, Model model) {
        // Both timestamps are set to the same moment on every save, so createdAt shows the last
        // save time.
        config.setCreatedAt(Timestamp.valueOf(LocalDateTime.now()));
        config.setUpdatedAt(config.getCreatedAt());
        printers = PrinterUtils.getPrinters();
        Config cnf = configRepository.findTopByOrderByCreatedAtDesc();
        if (cnf != null) {
            // With no stored row, the id stays as bound from the form and a new row is written.
            config.setId(cnf.id);
        }
        configRepository.save(config);
        model.addAttribute("config", config);
        model.addAttribute("printers", printers);
        return "config";
    }
}
