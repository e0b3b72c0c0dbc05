/*
 * Mutable Lombok bean that pairs a list of per-tributo amounts with registration and location
 * fields, and can serve as a DatasetRecord row.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ArrecadacaoPorDadosCadastraisDTO implements DatasetRecord {

    /**
     * The no-argument constructor leaves this as an empty ArrayList, so callers can add to it
     * right away; the all-arguments constructor stores whatever list it is given, including null.
     */
    private List<ArrecadacaoPorTributoValoresDTO> tributos = new ArrayList<>();
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long idCadastroGeral;
    private String contribuinte;
    private String nomeBanco;
    private String nomeAgencia;
    private String setor;
    private String quadra;
    private String lote;
    private String logradouro;
    private String bairro;

}
