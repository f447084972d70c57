package com.garralin.base.service;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The database clock, so every node stamps records with the same time source.
 */
@Service
public class DataBaseTimeService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Date getCurrentTime() {
        return jdbcTemplate.queryForObject("select current_timestamp", Date.class);
    }
}
