// The chat page, in its plainest working form (plain JavaScript, no build step). It talks to the plug-in only
// through editorChannel.postMessage(obj) out and window "message" events in, with the keys the
// WebviewMessage / WebviewIncomingMessage classes name (discriminator "command"). The model service that
// would answer a chat is the maker's and is not part of this page.
(function () {
  const root = document.getElementById("root");
  const state = { entries: [], currentFile: null, auth: null, config: null, theme: null };

  function send(message) {
    editorChannel.postMessage(message);
  }

  function element(tag, text, parent) {
    const node = document.createElement(tag);
    if (text !== undefined) node.textContent = text;
    parent.appendChild(node);
    return node;
  }

  function lines(selection) {
    return selection ? " (lines " + (selection.start.line + 1) + "-" + (selection.end.line + 1) + ")" : "";
  }

  function render() {
    root.textContent = "";
    const account = element("div", undefined, root);
    if (state.auth && state.auth.authToken) {
      element("span", "Signed in. ", account);
      element("button", "Log out", account).onclick = () => send({ command: "logout" });
    } else if (state.auth) {
      const link = element("a", "Sign in", account);
      link.href = "#";
      link.onclick = () => send({ command: "openLoginPage", activateUrl: state.auth.activateUrl });
      element("button", "Use free version", account).onclick = () => send({ command: "useFreeVersion" });
    }
    if (state.config) {
      const keys = ["openAI", "anthropic"].map((p) => p + (state.config[p] ? " key set" : " key not set"));
      element("div", keys.join(", "), root);
    }
    const keyForm = element("div", undefined, root);
    const provider = element("select", undefined, keyForm);
    ["OpenAI", "Anthropic"].forEach((p) => (element("option", p, provider).value = p));
    const key = element("input", undefined, keyForm);
    element("button", "Set API key", keyForm).onclick = () => {
      send({ command: "setApiKeyRequest", apiKey: key.value, provider: provider.value });
      send({ command: "chatViewConfigRequest" });
    };
    if (state.currentFile) {
      element("div", "Current file: " + state.currentFile.filePath + lines(state.currentFile.selection), root);
    }
    for (const entry of state.entries) {
      const block = element("div", undefined, root);
      element("div", entry.title, block);
      if (entry.selection) element("pre", entry.selection.content, block);
      for (const error of entry.errors || []) {
        element("div", "Line " + (error.startLine + 1) + ": " + error.errorMessage, block);
      }
    }
  }

  window.addEventListener("message", (event) => {
    const message = event.data;
    switch (message && message.command) {
      case "ping":
        send({ command: "pong" });
        return;
      case "addToChat":
        state.entries.push({ title: "Added " + message.filePath + lines(message.selection), selection: message.selection });
        break;
      case "editWithBrameren":
        state.entries.push({ title: "Edit " + message.filePath + lines(message.selection), selection: message.selection });
        break;
      case "fixWithBrameren":
        state.entries.push({ title: "Fix " + message.filePath + lines(message.selection), selection: message.selection, errors: message.errors });
        break;
      case "newConversation":
        state.entries = [];
        break;
      case "currentFile":
        state.currentFile = message;
        break;
      case "authTokenResponse":
        state.auth = message;
        break;
      case "chatViewConfigResponse":
        state.config = message;
        break;
      case "themeKindResponse":
        state.theme = message.theme;
        break;
      case "trackedFilesContentResponse":
        state.entries.push({ title: "Files: " + message.trackedFiles.map((f) => f.path).join(", ") });
        break;
      default:
        return;
    }
    render();
  });

  render();
  send({ command: "currentFileRequest" });
  send({ command: "themeKindRequest" });
  send({ command: "authTokenRequest" });
  send({ command: "chatViewConfigRequest" });
})();
