/*
 * Copies a CadastroImobiliario into the flat DadosCadastraisAprovaResponse through its builder.
 * Nested logradouro, bairro and condominio objects become their description strings, and the
 * numeric areas become floats. The single static method holds no state.
 */
package br.com.ralronex.tributos.util.integracao.disponibilizados.aprova;

import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.DadosCadastraisAprovaResponse;

import java.util.Optional;

public class AprovaMapper {

    /**
     * Only condominio is guarded and becomes null when absent. Every other nested getter and each
     * area is dereferenced directly, so a null tipoCadastro, logradouro, bairro, cep or area
     * throws NullPointerException. areaUtil is filled from getAreaUtilLote, and floatValue can
     * lose precision on values with many significant digits.
     */
    public static DadosCadastraisAprovaResponse mapImobiliarioIntoDadosCadastraisAprovaResponse(CadastroImobiliario cadastroImobiliario){

        return DadosCadastraisAprovaResponse.builder()
                .cadastroGeral(cadastroImobiliario.getCadastroGeral())
                .tipoCadastro(cadastroImobiliario.getTipoCadastro().getValue())
                .logradouro(cadastroImobiliario.getLogradouro().getDescricao())
                .tipoLogradouro(cadastroImobiliario.getLogradouro().getTipoLogradouroDescricao())
                .numero(cadastroImobiliario.getNumero())
                .complemento(cadastroImobiliario.getComplemento())
                .bairro(cadastroImobiliario.getBairro().getDescricao())
                .cep(cadastroImobiliario.getCep().toString())
                .condominio(Optional.ofNullable(cadastroImobiliario.getCondominio()).map(Condominio::getDescricao).orElse(null))
                .inscricaoCadastral(cadastroImobiliario.getInscricaoCadastral())
                .areaUtil(cadastroImobiliario.getAreaUtilLote().floatValue())
                .areaLote(cadastroImobiliario.getAreaLote().floatValue())
                .areaComum(cadastroImobiliario.getAreaComum().floatValue())
                .areaPrivativa(cadastroImobiliario.getAreaPrivativa().floatValue())
                .areaTotalConstruida(cadastroImobiliario.getAreaTotalConstruida().floatValue())
                .build();
    }



}
