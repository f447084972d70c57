package com.garralin.base.dto;

/**
 * One statistic of a page response.
 */
public class StatisticDTO {
}
