/*
 * Holds one row of the communication notification listing: the recipient's identity and email, the
 * send date, the notification situation and two monetary amounts. It implements DatasetRecord so
 * rows can feed a dataset, and Lombok generates accessors, equality and both constructors.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.dto.SituacaoNotificacaoComunicadoCadastro;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ComunicadoEfetividadeNotificacoesDTO implements DatasetRecord {

    private Long entidade;

    private Long exercicio;

    private Long idComunicado;

    private Long sequencia;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private String nome;

    private String cnpjCpf;

    private String emailDestinatario;

    private LocalDate dataEnvio;

    /**
     * The no-args constructor starts each row as NAO_ENVIADA with zero amounts, but the all-args
     * constructor assigns every field directly, so a null passed there stays null.
     */
    private SituacaoNotificacaoComunicadoCadastro situacaoNotificacao = SituacaoNotificacaoComunicadoCadastro.NAO_ENVIADA;

    private BigDecimal valorNotificacao = BigDecimal.ZERO;

    private BigDecimal valorPagoAposNotificacao = BigDecimal.ZERO;
}
