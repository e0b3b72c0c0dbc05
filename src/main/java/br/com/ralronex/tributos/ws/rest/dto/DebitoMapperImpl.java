/*
 * Converts debt records both ways between the REST response DTOs and the domain DebitoDTO, and
 * reduces either form to the smaller mobile DTOs. Every method follows one pattern: return null
 * for a null source, build a fresh target, copy fields through setters, and return it. No state is
 * shared between calls except the injected ParcelaMapper. Numeric identifiers change width along
 * the way: toDebitoDTO widens them with longValue(), while the response and mobile parcela
 * mappings narrow them with intValue(). The carne methods copy header fields themselves and leave
 * installments to ParcelaMapper.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoMobileDTO;
import br.com.ralronex.tributos.dto.mobile.DebitoParcelaMobileDTO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Copies debt fields by hand between the REST DTOs and the domain DTOs. A null input always yields
 * null, and any target field not set here keeps its default.
 */
@Component
public class DebitoMapperImpl implements DebitoMapper {

    /**
     * Injected by Spring and read only by the two carne methods. On an instance built without
     * injection, those two methods throw a NullPointerException, while the other methods still
     * run.
     */
    @Autowired
    private ParcelaMapper parcelaMapper;

    /**
     * Most fields are copied as they are. parcela, idParcelamento and numeroContrato are widened
     * to Long only when present.
     */
    @Override
    public DebitoDTO toDebitoDTO(DebitoResponseDTO debitoResponseDTO) {
        // Returning here means none of the getter calls below can run against a null source.
        if (debitoResponseDTO == null) {
            return null;
        }

        DebitoDTO debitoDTO = new DebitoDTO();

        debitoDTO.setCadastroGeral(debitoResponseDTO.getCadastroGeral());
        debitoDTO.setDescricaoGuia(debitoResponseDTO.getDescricaoGuia());
        debitoDTO.setEntidade(debitoResponseDTO.getEntidade());
        debitoDTO.setExercicio(debitoResponseDTO.getExercicio());
        debitoDTO.setGuiaRecolhimento(debitoResponseDTO.getGuiaRecolhimento());
        debitoDTO.setNome(debitoResponseDTO.getNome());
        debitoDTO.setPessoa(debitoResponseDTO.getPessoa());
        debitoDTO.setSubDivida(debitoResponseDTO.getSubDivida());
        debitoDTO.setTipoCadastro(debitoResponseDTO.getTipoCadastro());
        // valor is copied as it is, next to the four separate valor parts set at the end of this
        // method. Nothing here checks those parts against valor.
        debitoDTO.setValor(debitoResponseDTO.getValor());
        debitoDTO.setDescricaoSituacao(debitoResponseDTO.getDescricaoSituacao());
        debitoDTO.setEmiteBloqueto(debitoResponseDTO.getEmiteBloqueto());
        // Calling longValue() on null would throw, so a null parcela leaves the target unset.
        if (debitoResponseDTO.getParcela() != null) {
            debitoDTO.setParcela(debitoResponseDTO.getParcela().longValue());
        }
        debitoDTO.setSituacao(debitoResponseDTO.getSituacao());
        debitoDTO.setVencimento(debitoResponseDTO.getVencimento());
        if (debitoResponseDTO.getIdParcelamento() != null) {
            debitoDTO.setIdParcelamento(debitoResponseDTO.getIdParcelamento().longValue());
        }
        if (debitoResponseDTO.getNumeroContrato() != null) {
            debitoDTO.setNumeroContrato(debitoResponseDTO.getNumeroContrato().longValue());
        }
        debitoDTO.setAnoContrato(debitoResponseDTO.getAnoContrato());
        debitoDTO.setTipoContrato(debitoResponseDTO.getTipoContrato());
        debitoDTO.setProprio(debitoResponseDTO.getProprio());
        // idDebito, situacaoLegal and dataLancamento are set here. Of these, only idDebito is
        // copied back by toDebitoDelphiDTO.
        debitoDTO.setIdDebito(debitoResponseDTO.getIdDebito());
        debitoDTO.setSituacaoLegal(debitoResponseDTO.getSituacaoLegal());
        debitoDTO.setDataLancamento(debitoResponseDTO.getDataLancamento());
        // The parts of the value keep their zero when the service leaves one out.
        java.util.Optional.ofNullable(debitoResponseDTO.getValorPrincipal()).ifPresent(debitoDTO::setValorPrincipal);
        java.util.Optional.ofNullable(debitoResponseDTO.getValorJuros()).ifPresent(debitoDTO::setValorJuros);
        java.util.Optional.ofNullable(debitoResponseDTO.getValorMulta()).ifPresent(debitoDTO::setValorMulta);
        java.util.Optional.ofNullable(debitoResponseDTO.getValorCorrecao()).ifPresent(debitoDTO::setValorCorrecao);

        return debitoDTO;
    }

    /**
     * Reverses toDebitoDTO for most fields. It never sets situacaoLegal, dataLancamento or the
     * four valor parts, so a DebitoDTO taken through both methods comes back with those fields at
     * the response DTO's defaults.
     */
    @Override
    public DebitoResponseDTO toDebitoDelphiDTO(DebitoDTO debitoDto) {
        if (debitoDto == null) {
            return null;
        }

        DebitoResponseDTO debitoResponseDTO = new DebitoResponseDTO();

        debitoResponseDTO.setCadastroGeral(debitoDto.getCadastroGeral());
        debitoResponseDTO.setDescricaoGuia(debitoDto.getDescricaoGuia());
        debitoResponseDTO.setEntidade(debitoDto.getEntidade());
        debitoResponseDTO.setExercicio(debitoDto.getExercicio());
        debitoResponseDTO.setGuiaRecolhimento(debitoDto.getGuiaRecolhimento());
        debitoResponseDTO.setNome(debitoDto.getNome());
        debitoResponseDTO.setPessoa(debitoDto.getPessoa());
        debitoResponseDTO.setSubDivida(debitoDto.getSubDivida());
        debitoResponseDTO.setTipoCadastro(debitoDto.getTipoCadastro());
        debitoResponseDTO.setValor(debitoDto.getValor());
        debitoResponseDTO.setDescricaoSituacao(debitoDto.getDescricaoSituacao());
        debitoResponseDTO.setEmiteBloqueto(debitoDto.getEmiteBloqueto());
        debitoResponseDTO.setProprio(debitoDto.getProprio());
        if (debitoDto.getParcela() != null) {
            // intValue() keeps only the low 32 bits. For example, a Long of 3000000000 becomes
            // -1294967296, because 3000000000 minus 4294967296 gives that number.
            debitoResponseDTO.setParcela(debitoDto.getParcela().intValue());
        }
        debitoResponseDTO.setSituacao(debitoDto.getSituacao());
        debitoResponseDTO.setVencimento(debitoDto.getVencimento());
        // Same null check and int narrowing as for parcela.
        if (debitoDto.getIdParcelamento() != null) {
            debitoResponseDTO.setIdParcelamento(debitoDto.getIdParcelamento().intValue());
        }
        if (debitoDto.getNumeroContrato() != null) {
            debitoResponseDTO.setNumeroContrato(debitoDto.getNumeroContrato().intValue());
        }
        // anoContrato, tipoContrato and idDebito are copied without conversion, the same way
        // toDebitoDTO copies them in the other direction.
        debitoResponseDTO.setAnoContrato(debitoDto.getAnoContrato());
        debitoResponseDTO.setTipoContrato(debitoDto.getTipoContrato());
        debitoResponseDTO.setIdDebito(debitoDto.getIdDebito());

        return debitoResponseDTO;
    }

    /**
     * Copies the ten header fields the two carne types share. The contract, situation and
     * valor-part fields handled by the plain debit mappings are not part of this mapping.
     */
    @Override
    public DebitoCarneAiseDTO toDebitoCarneDTO(DebitoCarneResponseDTO debitoCarneResponseDTO) {
        if (debitoCarneResponseDTO == null) {
            return null;
        }

        DebitoCarneAiseDTO debitoCarneDTO = new DebitoCarneAiseDTO();

        debitoCarneDTO.setCadastroGeral(debitoCarneResponseDTO.getCadastroGeral());
        debitoCarneDTO.setDescricaoGuia(debitoCarneResponseDTO.getDescricaoGuia());
        debitoCarneDTO.setEntidade(debitoCarneResponseDTO.getEntidade());
        debitoCarneDTO.setExercicio(debitoCarneResponseDTO.getExercicio());
        debitoCarneDTO.setGuiaRecolhimento(debitoCarneResponseDTO.getGuiaRecolhimento());
        debitoCarneDTO.setNome(debitoCarneResponseDTO.getNome());
        debitoCarneDTO.setPessoa(debitoCarneResponseDTO.getPessoa());
        debitoCarneDTO.setSubDivida(debitoCarneResponseDTO.getSubDivida());
        debitoCarneDTO.setTipoCadastro(debitoCarneResponseDTO.getTipoCadastro());
        debitoCarneDTO.setValor(debitoCarneResponseDTO.getValor());

        // ParcelaMapper fills the installments into the target passed in; this method copies only
        // the header fields.
        parcelaMapper.mapperParcelas(debitoCarneResponseDTO, debitoCarneDTO);

        return debitoCarneDTO;
    }

    /**
     * Mirrors toDebitoCarneDTO over the same ten header fields. ParcelaMapper.mapperDtoParcelas
     * does the reverse installment copy, so changes to either header list should be matched in the
     * other method.
     */
    @Override
    public DebitoCarneResponseDTO toDebitoCarneResponseDTO(DebitoCarneAiseDTO debitoCarneDTO) {
        if (debitoCarneDTO == null) {
            return null;
        }

        DebitoCarneResponseDTO debitoCarneResponseDTO = new DebitoCarneResponseDTO();

        debitoCarneResponseDTO.setCadastroGeral(debitoCarneDTO.getCadastroGeral());
        debitoCarneResponseDTO.setDescricaoGuia(debitoCarneDTO.getDescricaoGuia());
        debitoCarneResponseDTO.setEntidade(debitoCarneDTO.getEntidade());
        debitoCarneResponseDTO.setExercicio(debitoCarneDTO.getExercicio());
        debitoCarneResponseDTO.setGuiaRecolhimento(debitoCarneDTO.getGuiaRecolhimento());
        debitoCarneResponseDTO.setNome(debitoCarneDTO.getNome());
        debitoCarneResponseDTO.setPessoa(debitoCarneDTO.getPessoa());
        debitoCarneResponseDTO.setSubDivida(debitoCarneDTO.getSubDivida());
        debitoCarneResponseDTO.setTipoCadastro(debitoCarneDTO.getTipoCadastro());
        debitoCarneResponseDTO.setValor(debitoCarneDTO.getValor());

        // ParcelaMapper copies the installments back into the response DTO passed in.
        parcelaMapper.mapperDtoParcelas(debitoCarneDTO, debitoCarneResponseDTO);

        return debitoCarneResponseDTO;
    }
    
    /**
     * The overload is chosen at compile time from the argument's declared type. A bare null
     * literal would not compile here, because both overloads accept it.
     */
    @Override
    public DebitoParcelaMobileDTO toDebitoParcelaMobileDTO(DebitoResponseDTO debitoResponseDTO) {
        if (debitoResponseDTO == null) {
            return null;
        }

        DebitoParcelaMobileDTO debitoParcelaMobileDTO = new DebitoParcelaMobileDTO();
        
        // The mobile installment view keeps only idDebito, parcela, valor and vencimento. Every
        // other response field is dropped.
        debitoParcelaMobileDTO.setIdDebito(debitoResponseDTO.getIdDebito());
        // parcela is copied with no conversion here, while the DebitoDTO overload narrows a Long.
        debitoParcelaMobileDTO.setParcela(debitoResponseDTO.getParcela());
        debitoParcelaMobileDTO.setValor(debitoResponseDTO.getValor());
        debitoParcelaMobileDTO.setVencimento(debitoResponseDTO.getVencimento());

        return debitoParcelaMobileDTO;
    }

    @Override
    public DebitoParcelaMobileDTO toDebitoParcelaMobileDTO(DebitoDTO debitoDTO) {
        if (debitoDTO == null) {
            return null;
        }
        
        DebitoParcelaMobileDTO debitoParcelaMobileDTO = new DebitoParcelaMobileDTO();
                
        // Reads the same four fields as the DebitoResponseDTO overload, so both sources produce
        // the same mobile shape. A null parcela leaves the mobile parcela at its default.
        debitoParcelaMobileDTO.setIdDebito(debitoDTO.getIdDebito());
        // parcela is a Long here. The null check avoids an unboxing failure, and intValue()
        // narrows it.
        if (debitoDTO.getParcela() != null) {
            debitoParcelaMobileDTO.setParcela(debitoDTO.getParcela().intValue());    
        }
        debitoParcelaMobileDTO.setValor(debitoDTO.getValor());
        debitoParcelaMobileDTO.setVencimento(debitoDTO.getVencimento());

        return debitoParcelaMobileDTO;
    }

    /**
     * The mobile view keeps only a subset of fields. idParcelamento is copied as it is;
     * cadastroGeral goes through longValue() only when present.
     */
    @Override
    public DebitoMobileDTO toDebitoMobileDTO(DebitoDTO debitoDTO) {
        if (debitoDTO == null) {
            return null;
        }
        
        DebitoMobileDTO debitoMobileDTO = new DebitoMobileDTO();

        debitoMobileDTO.setExercicio(debitoDTO.getExercicio());
        debitoMobileDTO.setIdParcelamento(debitoDTO.getIdParcelamento());
        debitoMobileDTO.setTipoCadastro(debitoDTO.getTipoCadastro());
        // A null cadastroGeral stays unset instead of throwing from longValue().
        if (debitoDTO.getCadastroGeral() != null) {
            debitoMobileDTO.setCadastroGeral(debitoDTO.getCadastroGeral().longValue());   
        }
        debitoMobileDTO.setIdDebito(debitoDTO.getIdDebito());
        // descricaoVisualizacao is read only in this mapping; no other method here reads or writes
        // it.
        debitoMobileDTO.setDescricaoVisualizacao(debitoDTO.getDescricaoVisualizacao());
        // valor is the only money field the mobile debt view receives. The separate valor parts
        // stay in DebitoDTO.
        debitoMobileDTO.setValor(debitoDTO.getValor());
        
        return debitoMobileDTO;
    }
}
