/*
 * Builds one flat record for a withdrawal term from a Contencioso, copying its identifiers, the
 * taxpayer's name, documents and main-address parts into plain fields. The constructor does all
 * the copying. The no-arg constructor leaves every field null for setters to fill.
 * getDataExaracaoExtrato renders the stored date as text.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TermoDesistenciaContenciosoDTO implements DatasetRecord{

    private Long idContencioso;

    private Long contenciosoId;

    private Long exercicio;

    private String processoSei;
    
    private LocalDate dataExaracao;

    private String observacao;

    private String nomeCadastro;

    private String cpfCnpjCadastro;
    
    private String tipoLogradouroCadastro;
    
    private String logradouroCadastro;

    private String numeroCadastro;

    private String complementoCadastro;

    private String bairroCadastro;

    private String cidadeCadastro;
    
    private String rg;

    public TermoDesistenciaContenciosoDTO(Contencioso contencioso) {
        this.idContencioso = contencioso.getId();
        this.contenciosoId = contencioso.getContenciosoId();
        this.exercicio = contencioso.getExercicio();
        this.processoSei = contencioso.getProcessoSei();
        // Takes the date of the first history entry, in stream order, whose
        // isHistoricoDeDesistencia is true; with no such entry it falls back to today's date.
        this.dataExaracao = contencioso.getHistoricos().stream().filter(ContenciosoHistorico::isHistoricoDeDesistencia).map(ContenciosoHistorico::getData).findFirst().orElse(LocalDate.now());
        this.observacao = contencioso.getObservacao();
        // The Contencioso must have a cadastro geral with a Pessoa, since both are dereferenced
        // unchecked.
        Pessoa pessoa = contencioso.getCadastroGeral().getPessoa();
        this.nomeCadastro = pessoa.getNome();
        this.cpfCnpjCadastro = pessoa.getCnpjCpf();
        this.rg = pessoa.getRg();
        EnderecoPessoa endereco = pessoa.getEnderecoPrincipal();
        // Without a main address the record keeps name, CPF/CNPJ and RG but leaves every address
        // field null.
        if(endereco == null) {
            return;
        }
        this.numeroCadastro = endereco.getNumero();
        this.complementoCadastro = endereco.getComplemento();
        // Street type and street name are filled together only when a logradouro exists; otherwise
        // both stay null.
        Optional.ofNullable(endereco.getLogradouro()).ifPresent(logradouro -> {
            this.tipoLogradouroCadastro = endereco.getLogradouro().getTipoLogradouroDescricao();
            this.logradouroCadastro = endereco.getLogradouro().getDescricao();
        });
        // Neighbourhood and city are each copied only when present, so either may be null
        // independently.
        Optional.ofNullable(endereco.getBairro()).map(Bairro::getDescricao).ifPresent(this::setBairroCadastro);
        Optional.ofNullable(endereco.getCidade()).map(Cidade::getDescricao).ifPresent(this::setCidadeCadastro);
    }


    /**
     * Gives the date in Brazilian format, or null when dataExaracao is null, which happens only
     * after the no-arg constructor or a null setter call.
     */
    public String getDataExaracaoExtrato(){
        return Optional.ofNullable(dataExaracao).map(DateUtils::localDateToStringFormatoBrasileiro).orElse(null);
    }
}
