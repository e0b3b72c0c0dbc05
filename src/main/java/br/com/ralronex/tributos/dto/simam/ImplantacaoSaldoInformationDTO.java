package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Header of the latest saldo implantation: who created it, when, and its reference date.
 */
@Data
@NoArgsConstructor
public class ImplantacaoSaldoInformationDTO {

    private String cpfUsuario;

    private LocalDate dataCriacao;

    private LocalDate dataReferencia;

    private String usuario;

}
