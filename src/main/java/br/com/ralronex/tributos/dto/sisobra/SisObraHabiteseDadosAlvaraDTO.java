/*
 * Plain Lombok data holder whose package-private fields get public accessors; dataAlvara is kept
 * as text.
 */
package br.com.ralronex.tributos.dto.sisobra;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class SisObraHabiteseDadosAlvaraDTO {

    Long idAlvara;
    BigDecimal area;
    String cnpjProprietarioObra;
    String cpfProprietarioObra;
    String idSisObraAlvara;
    String dataAlvara;

}
