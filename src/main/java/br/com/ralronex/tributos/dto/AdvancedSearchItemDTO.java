package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One name/value criterion of an advanced search.
 */
@Data
@NoArgsConstructor
public class AdvancedSearchItemDTO {

    private String name;

    private String value;

}
