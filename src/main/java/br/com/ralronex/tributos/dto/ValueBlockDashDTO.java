package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A single number shown in a dashboard block (a count or an average).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ValueBlockDashDTO {

    private Long value;

}
