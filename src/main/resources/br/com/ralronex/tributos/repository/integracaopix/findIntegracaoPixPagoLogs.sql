-- Boletos processed by the paid-PIX webhook integration (integracaopixpagolog and its detalhes), one row per
-- log and boleto, with the convênio, the contribuinte and the payment generated for the boleto, if any.
-- The format placeholder receives the filter (" and ..." over tribbloqueto, tribconvenio,
-- tribdebitoparcelareceita, integracaopixpagolog and tribpagamento); the caller wraps the text in a COUNT
-- and appends ORDER BY over the DTO property names and the pagination, hence the outer select.
SELECT *
  FROM (SELECT DISTINCT
               integracaopixpagolog.dataintegracao  AS dataHoraProcessamentoWebhook,
               integracaopixpagolog.datareferencia  AS dataPagamentoDoPix,
               tribpagamento.datalancamento         AS dataPagamento,
               tribconvenio.id                      AS convenio,
               tribconvenio.descricao               AS descricaoConvenio,
               tribbloqueto.entidade                AS entidade,
               tribbloqueto.idkey                   AS idBloqueto,
               tribbloqueto.bloqueto                AS bloqueto,
               tribbloqueto.exerciciobloqueto       AS exercicioBloqueto,
               tribbloqueto.datavencimento          AS dataVencimento,
               tribbloqueto.dataemissao             AS dataEmissao,
               tribbloqueto.tipocadastro            AS tipoCadastro,
               tribbloqueto.cadastrogeral           AS cadastroGeral,
               tribbloqueto.pessoa                  AS pessoa,
               tribbloqueto.nossonumero             AS nossoNumero,
               COALESCE(tribbloqueto.pago, 'N') = 'S' AS pago,
               pessoa.nome                          AS nomePessoa,
               COALESCE(tribbloqueto.valorprincipal, 0) + COALESCE(tribbloqueto.valorjuros, 0)
                 + COALESCE(tribbloqueto.valormulta, 0) + COALESCE(tribbloqueto.valorcorrecao, 0)
                 + COALESCE(tribbloqueto.valorhonorario, 0) - COALESCE(tribbloqueto.valordesconto, 0)
                                                    AS valorBloqueto
          FROM integracaopixpagolog integracaopixpagolog
          JOIN integracaopixpagodetalhe detalhe
            ON detalhe.log_id = integracaopixpagolog.id
          JOIN tribbloqueto tribbloqueto
            ON tribbloqueto.entidade = detalhe.entidade
           AND tribbloqueto.exerciciobloqueto = detalhe.exercicioboleto
           AND tribbloqueto.bloqueto = detalhe.boleto
          LEFT JOIN tribconvenio tribconvenio
            ON tribconvenio.id = integracaopixpagolog.convenio
          LEFT JOIN pessoa pessoa
            ON pessoa.pessoa = tribbloqueto.pessoa
          LEFT JOIN tribbloquetodebito tribbloquetodebito
            ON tribbloquetodebito.entidade = tribbloqueto.entidade
           AND tribbloquetodebito.exerciciobloqueto = tribbloqueto.exerciciobloqueto
           AND tribbloquetodebito.bloqueto = tribbloqueto.bloqueto
          LEFT JOIN tribdebitoparcelareceita tribdebitoparcelareceita
            ON tribdebitoparcelareceita.iddebitoparcelareceita = tribbloquetodebito.iddebitoparcelareceita
          LEFT JOIN tribpagamentobloqueto tribpagamentobloqueto
            ON tribpagamentobloqueto.entidade = tribbloqueto.entidade
           AND tribpagamentobloqueto.exerciciobloqueto = tribbloqueto.exerciciobloqueto
           AND tribpagamentobloqueto.bloqueto = tribbloqueto.bloqueto
          LEFT JOIN tribpagamento tribpagamento
            ON tribpagamento.entidade = tribpagamentobloqueto.entidade
           AND tribpagamento.exerciciopagamento = tribpagamentobloqueto.exerciciopagamento
           AND tribpagamento.pagamento = tribpagamentobloqueto.pagamento
         WHERE 1 = 1
         %s) integracoes
