/*
 * Holds one record's values as a mutable bean with no logic of its own. Lombok's @Data on the
 * class generates the getters, setters, equals, hashCode and toString, so callers fill it field by
 * field and read it back the same way.
 */
package br.com.ralronex.tributos.dto.sisobra;

import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SisObraAlvaraDTO {

    private String nroAlvaraHabitese;
    /**
     * Stored as text, unlike the LocalDate fields, so setting it does no date parsing or format
     * check.
     */
    private String dataAlvaraHabitese;

    private Long exercicioDocumento;
    private Long tipoDocumento;
    private Long documento;

    private LocalDate dataEmissao;

    private LocalDate certDataEmissao;

    private Long tipoCadastro;
    private Long cadastroGeral;

    private Long exercicioProjeto;
    private Long projeto;

    private LocalDate dataInicio;
    private LocalDate dataEncerramento;
    private Long situacao;
    /**
     * Stored as text, not a boolean, so any value the caller sets is kept as it is.
     */
    private String aprovado;
    private String numeroProcesso;
    private Long pessoa;
    private Long pessoaResponsavel;
    private Long tipoVinculo;
    private LocalDate dataEmissaoDoc;

    private String obraNome;
    private String obraTipoLogradouro;
    private String obraLogradouro;
    private String obraNumero;
    private String obraComplemento;
    private String obraBairro;
    /**
     * Lombok builds the accessor names from the field name as written, giving getObraCEP and
     * setObraCEP.
     */
    private String obraCEP;
    private Long areaTotal;
    private Long area;

    private String cnpjProprietarioObra;
    private String cpfProprietarioObra;

    private String tipoRespExec;
    private String tipoRespProjeto;
    private String nomeRespProjeto;
    private String nroCarteiraRespProjeto;
    private String nomeRespExec;
    private String nroCarteiraRespExec;
    private String nomeArquitetoRespProj;
    private String nomeEngenheiroRespProj;
    private String nomeArquitetoRespExec;
    private String nomeEngenheiroRespExec;
    private String artEngenheiro;
    private String trtTecnicoInd;
    private String rrtArquiteto;
    private String proprietarioImovel;
    private String cpfDonoObra;
    private String cnpjDonoObra;
    private String cpfConstrutora;
    private String cnpjConstrutora;
    private String cpfIncorporadora;
    private String cnpjIncorporadora;
    private String cpfLiderConsorcio;
    private String cnpjLiderConsorcio;
    private String cpfConsorcio;
    private String cnpjConsorcio;
    private String descricaoDocumento;
    private String retificado;
    /**
     * Every field starts null because none has an initializer, and this one stays null until a
     * setter assigns it.
     */
    private SituacaoEnvioSisobra situacaoEnvio;
    private Long idSisObraAlvara;
    private String observacao;
    private String especificacao;
}
