/*
 * Carries one analytic debt row that compares the file amount with the integrated amount and their
 * difference. The Object constructor maps a raw nine-column query row by position.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
@AllArgsConstructor
public class DebitoAnaliticoSimAmDTO {

    private Long idDebito;

    private Long exercicio;

    private String tipoCadastro;

    private Long cadastroGeral;

    private Long subDivida;

    private String tipoDivida;

    private BigDecimal valorArquivo = BigDecimal.ZERO;

    private BigDecimal valorIntegrado = BigDecimal.ZERO;

    private BigDecimal valorDiferenca = BigDecimal.ZERO;

    // Builds the DTO from a query result row (Object[] of columns)
    public DebitoAnaliticoSimAmDTO(Object object) {
        final var columnsData = (Object[]) object;

        // Id, year, registration and sub-debt are parsed through toString, so any integer-valued
        // numeric column converts, but a null column throws NullPointerException.
        this.idDebito = Long.valueOf(columnsData[0].toString());
        this.exercicio = Long.valueOf(columnsData[1].toString());
        this.tipoCadastro = columnsData[2].toString();
        this.cadastroGeral = Long.valueOf(columnsData[3].toString());
        // Column 4 is the debt type and column 5 the sub-debt, the reverse of the field order.
        this.tipoDivida = columnsData[4].toString();
        this.subDivida = Long.valueOf(columnsData[5].toString());
        // Amounts are cast, not parsed, so each column must already be a BigDecimal, and a null
        // column replaces the ZERO default with null.
        this.valorArquivo = (BigDecimal) columnsData[6];
        this.valorIntegrado = (BigDecimal) columnsData[7];
        this.valorDiferenca = (BigDecimal) columnsData[8];
    }
}
