/*
 * Carries a list of Long ids with Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.transferenciadebito;

import java.util.List;

import lombok.Data;

@Data
public class TDDebitosParcelasCheckedDTO {

    private List<Long> ids;

}
