package br.com.ralronex.tributos.adapter;

import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * JAXB adapter for LocalDate elements: reads yyyy-MM-dd (also the date part of a date-time),
 * dd/MM/yyyy or yyyyMMdd, and writes yyyy-MM-dd. An empty element is no date.
 */
public class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

    @Override
    public LocalDate unmarshal(String value) {
        if (value == null || value.isBlank()) {
            return null;
        }
        return DateUtils.stringToLocalDate(value);
    }

    @Override
    public String marshal(LocalDate value) {
        return DateUtils.localDateToString(value);
    }
}
