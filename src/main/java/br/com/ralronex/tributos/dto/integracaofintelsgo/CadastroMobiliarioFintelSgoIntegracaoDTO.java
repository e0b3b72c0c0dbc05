/*
 * Holds one registration record as a flat set of fields, with dates as LocalDate, areas as
 * BigDecimal and codes as Long or String, plus two child lists. Lombok's @Data generates getters,
 * setters, equals, hashCode and toString from every field, so the class has no logic of its own.
 * Callers fill it through setters and read it back through getters.
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * DTO de integração do cadastro mobiliário com o fintel-sgo.
 */
@Data
public class CadastroMobiliarioFintelSgoIntegracaoDTO implements Serializable {

    /**
     * LocalDate fields carry a calendar day only, with no time or zone.
     */
    private LocalDate dataAlvara;
    private String superSimples;
    private String substituicaoTributaria;
    private String dispensaNotaFiscal;
    private String tipoOperacao;

    private Long idNotificacaoFiscalizacao;

    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long pessoaMobiliario;
    private String cnpjCpf;
    private String nome;
    private String estimado;
    private String municipio;
    private String arbit;
    private String arbit2;
    private String arbit3;
    private String tipoLogradouro;
    private String logradouro;
    private String numero;
    private String complementoCadGeral;
    private String bairro;
    private String cidade;
    private String uf;
    private Long cep;
    private Long codigoCgcm;
    private String inscricaoCadastral;
    private String zonaInsc;
    private String quadraInsc;
    /**
     * Unlike the other dates, this one is kept as a String, so its format is not checked here.
     */
    private String dataInsc;
    private Long taxaLocalizacao;
    /**
     * BigDecimal keeps the decimal areas exact when they are passed through.
     */
    private BigDecimal areaUtilizada;
    private String codigoBombeiro;
    private BigDecimal areaBombeiro;
    private String qtdAptos;
    private Long numEmpregados;
    private String qualiSuper;
    private String qualiTec;
    private Long comAmb;
    private String qtdComAmb;
    private Long ocupSolo;
    private String qtdOcupSolo;
    private String numSocios;
    private Long situacaoEstabelecimento;
    private Long numeroAlvara;
    private LocalDate dataValidadeAlvara;
    private LocalDate dataAbertura;
    private LocalDate dataEncerramento;
    private Long protocoloAbertura;
    private LocalDate dataProtocoloAbertura;
    private LocalDate dataAuditoriaInicio;
    private LocalDate dataAuditoriaFim;
    private LocalDate dataHomologacao;
    private Long codigoFiscal;
    private String nomeFiscal;
    private Long notificacao;
    private Long anoNotificacao;
    private Long idAutoInfracaoFiscal;
    private String emiteNotaFiscal;
    private Long cmcResponsavel;
    private String email;
    private String telefone;
    private LocalDate dataAlteracao;
    /**
     * These numbered slots are separate from the atividades list below, and nothing here keeps the
     * two in step.
     */
    private Long atividade1;
    private Long atividade2;
    private Long atividade3;
    private Long atividade4;
    private Long codigoIss1;
    private Long codigoIss2;
    private Long codigoIss3;
    private String exclusaoLogica;
    private String atividadePrincipal;
    private String observacaoAlvara;
    private Long tipoCadastroImobiliario;
    private Long cadastroGeralImobiliario;

    // Listas filhas
    private List<MobiliarioAtividadeFintelSgoIntegracaoDTO> atividades;
    /**
     * Both lists start as null until set, and the generated equals compares them element by
     * element in order.
     */
    private List<MobiliarioCnaeFintelSgoIntegracaoDTO> cnaes;
}
