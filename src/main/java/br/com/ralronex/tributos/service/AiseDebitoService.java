package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.IdDebitoDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.params.ExtratoParams;
import br.com.ralronex.tributos.ws.rest.dto.DebitoExtratoDTO;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Component scanning does not instantiate interfaces. The bean injected for this type comes from
 * an implementing class.
 */
@Service
public interface AiseDebitoService {

    /**
     *
     * @param cadastroGeralParams Classe com os parâmetros para a busca dos débitos
     * @return Lista de débitos do cadastro
     */
    List<DebitoDTO> getDebitos(CadastroGeralParams cadastroGeralParams);

    /**
     *
     * @param cadastroGeralParams Classe com os parâmetros a busca dos débitos
     * @return Débitos do cadastro agrupados
     */
    List<DebitoDTO> getDebitosAgrupados(CadastroGeralParams cadastroGeralParams);

    /**
     *
     * @param params Classe com os parâmetros a busca dos débitos
     * @return Débitos vencidos do cadastro agrupados
     */
    List<DebitoDTO> getDebitosAgrupadosVencidos(CadastroGeralParams params);

    /**
     * Retorna lista de débitos para o mobile
     * @param params Classe com os parâmetros a busca dos débitos
     * @return Lista de DebitoMobileDTO
     */
    List<DebitoMobileDTO> getDebitosMobile(CadastroGeralParams params);

    /**
     * Retorna as parcelas de um débito específico
     *
     * @param idDebito Identificador numérico de um débito
     * @return Lista de parcelas formatadas
     */
    List<DebitoParcelaMobileDTO> getParcelas(Long idDebito);

    /**
     * Retorna as parcelas de um parcelamento específico
     *
     * @param idParcelamento Identificador numérico de um parcelamento
     * @return Lista de parcelas formatadas
     */
    List<DebitoParcelaMobileDTO> getParcelasParcelamento(Long idParcelamento);

    /**
     * Retorna os débitos de um parcelamento específico
     * @param idParcelamento Identificador numérico de um parcelamento
     * @return Lista de débitos associadas ao parcelamento
     */
    List<DebitoDTO> getDebitosParcelamento(Long idParcelamento);

    /**
     * Gera um débito com base na requisição informada.
     */
    GerarDebitoResponseDTO geraDebito(GerarDebitoRequestDTO debitoRequestDTO);


    /**
     * Retorna os debitos que estão marcados como pagos em uma lista de Ids
     *
     * @param listaIds Lista de Ids de debitos
     * @return Retorna os debitos que foram encontrados marcados como pagos
     */
    List<IdDebitoDTO> verificarPagos(List<IdDebitoDTO> listaIds);

    /**
     * The result is a boxed Boolean and this contract does not exclude null, so callers that unbox
     * it should check first.
     */
    Boolean possuiDebitos(String cnpjcpf);

    /**
     * Retorna lista dos extratos de débitos
     *
     * @param extratoParams Classe de ExtratoParams
     * @return Lista de DebitoExtratoDTO
     */
    List<DebitoExtratoDTO> getExtratoDebitos(ExtratoParams extratoParams);

    /**
     * Retorna os débitos em aberto agrupados com seus totalizadores
     *
     * @param cadastroGeralParams Classe de CadastroGeralParams
     * @return DTO com os débitos em aberto e seus totais
     */
    DebitosEmAbertoComTotalizadorDTO getDebitosAbertosAgrupados(CadastroGeralParams cadastroGeralParams);
}
