package br.com.ralronex.tributos.dto.simam;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An already loaded SIM-AM dívida ativa inscription reversal: its id and its natural key as text.
 */
@Data
@NoArgsConstructor
public class EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO {

    private String chave;

    private Long id;

}
